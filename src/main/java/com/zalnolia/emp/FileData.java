package com.zalnolia.emp;

/**
 * Name and bytes of one transferred file. The array is stored as given, not copied.
 */
public class FileData {
    public FileData(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * trans data name
     */
    public String name = null;

    /**
     * trans data contents
     */
    public byte[] data = null;

}
