var reportsUrl = 'https://' + location.hostname + ':8443' + '/';
