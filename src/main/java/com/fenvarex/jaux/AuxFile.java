package com.fenvarex.jaux;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Static helpers for creating, testing and reading files by name.
 */
public class AuxFile {

    /**
     *  createFilePW(pFilename)
     *
     * @param pFilename the name of the file to create
     * @return PrintWriter
     */
    public static PrintWriter createFilePW(String pFilename)
    {
        return createFilePW( pFilename, false);
    }

    /**
     * createFilePW(pFilename,pAppend)
     *
     * @param pFilename the name of the file to create
     * @param pAppend true if the content should be appended
     * @return PrintWriter
     */
    public static PrintWriter createFilePW( String pFilename, boolean pAppend )
    {
        try {
            // A file that cannot be opened (missing directory, no permission) is reported on the
            // console, and the caller gets null instead of an exception, so check the result
            // before writing.
            return new PrintWriter( new FileOutputStream( pFilename, pAppend ));
        }
        catch( IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     *  createFile(String pFilename)
     *
     * @param pFilename the name of the file to create
     * @return DataOutputStream
     */
    public static DataOutputStream createFile( String pFilename )
    {
       return createFile( pFilename, false);
    }


    /**
     * createFile(String pFilename, boolean pAppend)
     *
     * @param pFilename the name of the file to create
     * @param pAppend true to append the output at the end of the file
     * @return DataOutputStream
     */
    public static DataOutputStream createFile( String pFilename, boolean pAppend )
    {
        try {
            // Same failure rule as createFilePW: null is returned, not an exception.
            return new DataOutputStream( new FileOutputStream( pFilename, pAppend ));
        }
        catch( IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * exits(String pFilename)
     *
     * @param pFilename name of the file to test
     * @return true if file exists
     */
    public static boolean exits( String pFilename )
    {
        // Also true for directories, not only regular files.
        File tFile = new File( pFilename );
        return tFile.exists();
    }


    private static BufferedReader openFileForRead( String pFilename ) throws IOException {
        return new BufferedReader( new FileReader( pFilename ));
    }

    private static void readLines( BufferedReader pReader, Consumer<String> pConsumer ) throws IOException
    {
        String tLine = null;
        while((tLine = pReader.readLine()) != null) {
            pConsumer.accept( tLine );
        }
        // After the last line the consumer always receives exactly one null, even for an empty
        // file, so a consumer must treat null as end of input, not as a line.
        pConsumer.accept(null);
    }


    /**
     * readFile( filename, Consumer )
     *
     * This methods reads a text file line by line and invokes
     * a Consumer.accept() method. When end of file Consumer.accept(null)
     *
     * @param pFilename the name of the file to read
     * @param pConsumer receives each line, and null at end of file
     * @throws IOException
     */
    public static void readFile( String pFilename, Consumer<String> pConsumer  ) throws IOException
    {
        // try-with-resources closes the reader even when the consumer throws.
        try (BufferedReader tReader = openFileForRead( pFilename )) {
            readLines( tReader, pConsumer );
        }
    }


    /**
     * Reads the whole file as an UTF-8 string
     *
     * @param pFilename the name of the file to read
     * @return the file contents
     * @throws IOException
     */
    public static String fileToString( String pFilename ) throws IOException {
        // Always decodes as UTF-8, whereas the readFile variants use FileReader and so the
        // platform default charset.
        return new String( Files.readAllBytes( Paths.get( pFilename )), "UTF-8");
    }


    public static List<String> readFile( File pFile ) throws IOException
    {
        List<String> tLines = new ArrayList<String>();

        Consumer<String> tConsumer = (tLine) -> {
            // Drop the null end marker so the list holds only real lines; an empty file gives an
            // empty list.
            if (tLine != null){
                tLines.add( tLine );
            }
        };
        try (BufferedReader tReader = new BufferedReader( new FileReader( pFile ))) {
            readLines( tReader, tConsumer );
        }
        return tLines;
    }

    public static List<String> readFile( String pFilename ) throws IOException
    {
        return readFile( new File( pFilename ));
    }


}
