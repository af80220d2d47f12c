/*
 * Reads zip archives from the file system with ZipInputStream, either listing Lua script names or
 * extracting every file entry to disk. Both unZip overloads stream each entry through a fixed
 * buffer into a new file, create missing parent directories and skip directory entries. Before
 * writing, they call isInsideLocation, so a name whose canonical path leaves the target directory
 * aborts the run. Errors are printed and turned into a false or partial result rather than thrown.
 */
package com.lanveria.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    // 获得zip文件中所有的lua文件
    public static Vector<String> getZipLuaFileList(String zipFilePath) {
        // Entries are read in archive order; if reading fails part way, the names gathered so far
        // are still returned, and a missing zip file gives an empty list.
        Vector<String> zipList = new Vector<String>();
        try {
            ZipEntry ze;
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(zipFilePath))));
            while ((ze = zin.getNextEntry()) != null) {
                String fileName = ze.getName();
                if (ze.isDirectory()) {
                } else {
                    // Matches ".lua" anywhere in the name, not only at the end, and replace
                    // removes every occurrence of both substrings, so "scripts/ui/main.lua"
                    // becomes "ui/main".
                    if (fileName.indexOf(".lua") != -1) {
                        fileName = fileName.replace("scripts/", "").replace(".lua", "");
                        zipList.add(fileName);
                    }
                }
            }
            zin.close();
            return zipList;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zipList;
    }

    /**
     * 解压zip文件到当前目录
     * 
     * @param zipFile zip文件路径
     * @return 是否解压成功
     */
    public static boolean unZip(String zipFile) {
        boolean result = false;
        // The target directory is the zip's own folder up to its last "/", so
        // "/sdcard/res/pack.zip" extracts into "/sdcard/res/"; a path with no "/" returns false
        // without opening the file.
        int lastIndex = zipFile.lastIndexOf("/");
        if (lastIndex != -1) {
            String location = zipFile.substring(0, lastIndex) + "/";
            try {
                ZipEntry ze;
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                while ((ze = zin.getNextEntry()) != null) {
                    byte[] buffer = new byte[1024 * 4];
                    int size;
                    String fileName = ze.getName();
                    File f = new File(location + fileName);
                    File parent = new File(f.getParent());
                    if (ze.isDirectory()) {
                    } else {
                        // A rejected entry throws, which the catch below handles, so unZip returns
                        // false while files already written for earlier entries stay on disk.
                        if (!isInsideLocation(location, fileName)) {
                            throw new IOException("Zip entry outside target directory: " + fileName);
                        }
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        FileOutputStream outputStream = new FileOutputStream(f);
                        BufferedOutputStream outBuffer = new BufferedOutputStream(outputStream, 1024*4);                    
                        // On ZipInputStream, read returns -1 at the end of the current entry, so
                        // this loop copies exactly one entry's bytes before getNextEntry moves on.
                        while ((size = zin.read(buffer, 0, 1024 * 4)) != -1) {
                            outBuffer.write(buffer, 0, size);
                        }
                        outBuffer.flush();
                        outBuffer.close();
                    }
                }
                zin.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 解压ZIP文件到指定目录
     * @param zipFile 压缩包名称
     * @param location 解压到的目录
     * @return 是否解压成功
     */
    public static boolean unZip(String zipFile, String location) {
        // location is joined to entry names by plain concatenation, so it needs a trailing
        // separator: "/data/out/" with "a/b.txt" gives "/data/out/a/b.txt".
        boolean result = false;
            try {
                ZipEntry ze;
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(zipFile))));
                while ((ze = zin.getNextEntry()) != null) {
                    byte[] buffer = new byte[1024 * 8];
                    int size;
                    String fileName = ze.getName();
                    if (ze.isDirectory()) {
                    } else {
                        if (!isInsideLocation(location, fileName)) {
                            throw new IOException("Zip entry outside target directory: " + fileName);
                        }
                        File f = new File(location + fileName);
                        File parent = new File(f.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        // An existing file at the target is deleted and recreated, so extraction
                        // replaces its earlier contents.
                        if (f.exists()) {
                            f.delete();
                        }
                        f.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(f);
                        BufferedOutputStream outBuffer = new BufferedOutputStream(outputStream, 1024 * 8);
                        while ((size = zin.read(buffer, 0, 1024 * 8)) != -1) {
                            outBuffer.write(buffer, 0, size);
                        }
                        outBuffer.flush();
                        outBuffer.close();
                    }
                }
                zin.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Appending "entry" and taking the parent yields the location directory itself when location
     * ends with a separator, so "/data/out/" gives base "/data/out". Canonical paths resolve "."
     * and ".." segments, so "/data/out/../x" becomes "/data/x" and fails the prefix test.
     */
    private static boolean isInsideLocation(String location, String fileName) throws IOException {
        File base = new File(location + "entry").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/outside" from passing as a child
        // of "/data/out".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String targetPath = new File(location + fileName).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }
}
