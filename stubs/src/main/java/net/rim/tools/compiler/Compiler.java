/*
 * Plain stand-in for the COD compiler (rapc), an outside tool that is not available. It checks its
 * arguments and the JAR, writes <codename>.cod as the COD magic number (0xFFFFC0DE, low byte
 * first, as the transcoder's CodFile checks it) followed by the JAR bytes unchanged (not compiled
 * device code), and adds the RIM-COD-URL, RIM-COD-Size and RIM-COD-Module-Name attributes to the
 * JAD, as the compiler does.
 */
package net.rim.tools.compiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.jar.JarFile;

public class Compiler {

    /**
     * Arguments: options (-name=value), the JAR file, -jad=file.jad and -codename=path.
     * Returns 0 on success, non-zero on failure.
     */
    public static int compile(String[] args) {
        String jar = null;
        String jad = null;
        String codeName = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-jad=")) {
                jad = args[i].substring(5);
            } else if (args[i].startsWith("-codename=")) {
                codeName = args[i].substring(10);
            } else if (args[i].endsWith(".jar") && !args[i].startsWith("-")) {
                jar = args[i];
            }
        }
        if (jar == null || codeName == null) {
            System.err.println("rapc: missing JAR or -codename");
            return 1;
        }
        try {
            JarFile jarFile = new JarFile(jar);
            try {
                if (jarFile.getManifest() == null) {
                    System.err.println("rapc: " + jar + " has no manifest");
                    return 2;
                }
            } finally {
                jarFile.close();
            }
            byte[] jarBytes = Files.readAllBytes(new File(jar).toPath());
            byte[] code = new byte[jarBytes.length + 4];
            code[0] = (byte) 0xDE;
            code[1] = (byte) 0xC0;
            code[2] = (byte) 0xFF;
            code[3] = (byte) 0xFF;
            System.arraycopy(jarBytes, 0, code, 4, jarBytes.length);
            FileOutputStream out = new FileOutputStream(new File(codeName + ".cod"));
            try {
                out.write(code);
            } finally {
                out.close();
            }
            if (jad != null) {
                String module = new File(codeName).getName();
                byte[] jadBytes = Files.readAllBytes(new File(jad).toPath());
                boolean endsWithNewline = jadBytes.length == 0 || jadBytes[jadBytes.length - 1] == '\n';
                Writer writer = new OutputStreamWriter(new FileOutputStream(jad, true), "UTF-8");
                try {
                    if (!endsWithNewline) {
                        writer.write("\r\n");
                    }
                    writer.write("RIM-COD-URL: " + module + ".cod\r\n");
                    writer.write("RIM-COD-Size: " + code.length + "\r\n");
                    writer.write("RIM-COD-Module-Name: " + module + "\r\n");
                } finally {
                    writer.close();
                }
            }
            return 0;
        } catch (IOException e) {
            System.err.println("rapc: " + e.getMessage());
            return 3;
        }
    }
}
