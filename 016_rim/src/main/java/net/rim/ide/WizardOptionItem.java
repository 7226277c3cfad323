package net.rim.ide;

class WizardOptionItem {}
