/*
 * Holds the result of parsing one file. Its public fields are filled in directly by the reading
 * code.
 */
package net.rim.shared.service.monitor.file;

import java.util.ArrayList;
import java.util.List;

/**
 * One daily statistics file as read back: its path and its data segments ({@link ItemIndex}),
 * one per header line.
 */
class CsvFile {

    public String fileName;
    public List dataSegments = new ArrayList();

    public CsvFile(String fileName) {
        this.fileName = fileName;
    }
}
