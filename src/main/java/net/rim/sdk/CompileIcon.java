package net.rim.sdk;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A converter for text-encoded monochrome bitmaps to
 * java source files.
 **/
public class CompileIcon
{
    /**
     * The image data.
     **/
    private static byte [][]  _data;
    private static int _width;
    private static int _height;

    /**
     * Convert bitmaps to java format.
     *
     * @param    args    The command line arguments.
     **/
    public static void main(String[] args)
    {
        Vector files = new Vector();
        String packageName = null;
        String className = null;
        String fieldType = "/*package*/";
        String outputFile = null;

        // Parse the command line
        for(int i = 0; i < args.length; i++)
        {
            // Options
            if (args[i].startsWith("package="))
            {
                packageName = args[i].substring(1 + args[i].indexOf('='));
            }
            else if (args[i].startsWith("class="))
            {
                className = args[i].substring(1 + args[i].indexOf('='));
            }
            else if (args[i].startsWith("scope="))
            {
                fieldType = args[i].substring(1 + args[i].indexOf('='));
            }
            else if (args[i].startsWith("output="))
            {
                outputFile = args[i].substring(1 + args[i].indexOf('='));
            }

            // File
            else
            {
                files.addElement(args[i]);
            }
        }
        
        // If no output file was specified, print error
        if (outputFile == null)
        {
            System.err.println("Missing output specifier");
            usage();
        }

        try
        {
          FileWriter out = new FileWriter(outputFile);
          // Write the header
          writeHeader(out,packageName,className,fieldType);
          for(Enumeration e = files.elements(); e.hasMoreElements(); )
          {
              _width = 0;
              _height = 0;
              _data = null;
              String filename = (String)e.nextElement();

              File file = new File(filename);

              LineNumberReader reader = new LineNumberReader(new FileReader(file));

              String name = file.getName();
              int x = name.indexOf('.');
              if (x != -1) name = name.substring(0,x);

              read(reader);
              writeIconColumnwise(out,name);
              writeDefinition(out,name,fieldType);
              reader.close();
          }
          writeTrailer(out);
          out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void read(LineNumberReader reader) throws CompilerException,IOException
    {
        int x, y;
        byte[] row = null;
        int r = -1;
        String line = null;

        // Read lines from the file
        while((line = reader.readLine()) != null)
        {
            // Trim any blanks
            line = line.trim();

            // Blank lines are ignored
            if(line.length() == 0 || line.charAt(0) == ';')
            {
                if (r != -1) throw new CompilerException("Unexpected data on line "+reader.getLineNumber());
                continue;
            }

            // A row of pixel data
            if (line.startsWith("["))
            {
                if (r == -1) throw new CompilerException("Unexpected data on line "+reader.getLineNumber());

                line = line.substring(1,line.length()-1);

                row = _data[r >> 3];
                int mask = 1 << (r & 7);
                for(x = 0; x < _width; x++)
                {
                    if (line.charAt(x) != ' ') row[x] |= mask;
                }

                if (++r == _height) r = -1;
            }

            // Start of the pixel data
            else if (line.startsWith("="))
            {
                if (r != -1) throw new IOException("Unexpected data on line "+reader.getLineNumber());

                _data = new byte[(_height + 7) >> 3][];
                for(y = 0; y < _data.length; y++)
                {
                    _data[y] = new byte[_width];
                }
                r = 0;
            }

            // Image height
            else if (line.startsWith("height="))
            {
                _height = Integer.parseInt(line.substring(1 + line.indexOf('=')));
            }

            // Image width 
            else if (line.startsWith("width="))
            {
                _width = Integer.parseInt(line.substring(1 + line.indexOf('=')));
            }

            // Image type is ignored
            else if (line.startsWith("type="))
            {
            }

            // End of image  
            else if (line.startsWith("end"))
            {
                break;
            }

            // Unknown directive
            else
            {
                throw new CompilerException("Unexpected data on line "+reader.getLineNumber());
            }

        }
    }

    private static void writeDefinition(Writer out,String name,String fieldType) throws IOException
    {
        out.write("    " + fieldType + " static final Bitmap " + name + " = " +
                  "new Bitmap(" + 
                   "Bitmap.COLUMNWISE_MONOCHROME, " + _width + ", " + _height + ", " + name + "Data" +
                   ");\n\n");
    }

    private static void writeHeader(Writer out,String packageName,String className,String fieldType) throws IOException
    {
        out.write("// DO NOT EDIT!  This file is automatically generated.\n\n");

        if (packageName != null)
        {
            out.write("package " + packageName + ";\n\n");
        }
        out.write("import net.rim.device.api.system.*;\n\n");
        
        out.write(fieldType + " final class " + className + "\n{\n");
    }

    private static void writeTrailer(Writer out) throws IOException
    {
        out.write("}\n");
    }

    private static void writeIcon(Writer out,String name) throws IOException
    {
        out.write("    private static final byte[] " + name + "Data = {\n");
        for(int y = 0; y < _data.length; y++)
        {
            out.write("        ");
            for(int x = 0; x < _width; x++)
            {
                out.write(_data[y][x] + ",");
            }
            out.write("\n");
        }
        out.write("    };\n\n");
    }

    private static void writeIconColumnwise(Writer out,String name) throws IOException
    {
        out.write("    private static final byte[] " + name + "Data = {\n");
        for(int x = 0; x < _width; x++)
        {
            out.write("        ");
            for(int y = 0; y < _data.length; y++)
            {
                out.write(_data[y][x] + ",");
            }
            out.write("\n");
        }
        out.write("    };\n\n");
    }

    /**
     * Print the usage message and exit.
     **/
    private static void usage()
    {
        System.err.println("Usage: CompileIcon [package=<package name>] [scope=public|private] class=<class name> output=<output file> file ...");
        System.exit(1);
    }

}
