var profileLoaded = true;
