package net.rim.ide;

class ProjectOptionsDialog {}
