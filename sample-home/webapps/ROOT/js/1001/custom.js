console.log('custom');
