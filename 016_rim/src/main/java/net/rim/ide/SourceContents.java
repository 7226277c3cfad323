package net.rim.ide;

class SourceContents extends EditorContents {
    static class MyEditor extends javax.swing.JTextArea {}
}
