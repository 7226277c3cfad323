package net.rim.ide;

class NumberDocument extends javax.swing.text.PlainDocument {}
