package net.rim.application.ipproxyservice;
