package net.rim.ide;

class IDEJavaView extends javax.swing.text.PlainView {}
