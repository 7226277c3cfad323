package net.rim.ide;

class DockablePaneUI extends javax.swing.plaf.ComponentUI {}
