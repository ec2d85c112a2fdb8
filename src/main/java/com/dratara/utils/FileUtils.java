/*
 * Recursive file helpers on java.io.File. copyFile walks a directory tree and passes each plain
 * file to copyOnlyFile, which creates the destination and its parent folders through createFile
 * before copying the bytes. deleteFile removes a tree depth-first. Copy errors surface as
 * IOException, while creation and deletion report failure with a false return.
 */
package com.dratara.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 这个类存储一些工具性的文件操作。
 */
public class FileUtils {

    /**
     * 复制一个路径的所有文件（包括子文件夹，子文件夹的子文件）.
     * 
     * @param src
     *            被复制的路径（文件夹或者文件）.如果不存在,不会进行复制动作.
     * @param dstPath
     *            复制的到的地方.
     * @throws IOException
     *             复制时出现的IO异常.
     */
    static public void copyFile(File src, String dstPath) throws IOException {
        if (src.exists()) {
            if (src.isDirectory()) {
                // Each child is copied to dstPath/name, so src/a/b.txt copied to out ends up as
                // out/a/b.txt; a folder is created only when a file inside it is copied, so empty
                // folders are not reproduced.
                File[] files = src.listFiles();
                for (File file : files) {
                    copyFile(file, dstPath + "/" + file.getName());
                }
            } else {
                // A src that does not exist leads to no copy and no exception.
                copyOnlyFile(src, new File(dstPath));
            }
        }

    }

    /**
     * 尝试创建一个文件.如果这个文件的上层路径(路径即为文件的父文件夹,可能上上层文件夹也不存在,此函数也会自动 创建.)不存在,则会创建.
     * 
     * @param file
     *            想要创建的文件.
     * @return 创建的文件是否创建成功.
     * @throws IOException
     *             文件创建时出现的异常.
     */
    static public boolean createFile(File file) throws IOException {
        boolean isSucceed = true;
        File fParent = file.getParentFile();
        // A file with no parent path has a null parent and needs no folder created.
        if (fParent != null && !fParent.exists()) {
            isSucceed = fParent.mkdirs();
        }
        if (isSucceed) {
            // createNewFile returns false when the file already exists, so this method also
            // returns false then.
            isSucceed = file.createNewFile();
        }
        return isSucceed;
    }

    /**
     * 删除文件或文件夹及内容.
     * 
     * @param file
     * @return 是否全部删除成功.
     */
    static public boolean deleteFile(File file) {
        boolean isDelete = true;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Children go first because File.delete fails on a folder that is not empty; one
            // failure makes the result false, but the other deletions still run.
            for (File f : files) {
                if (!deleteFile(f)) {
                    isDelete = false;
                }
            }
        }
        if (!file.delete()) {
            isDelete = false;
        }
        return isDelete;
    }

    /**
     * 仅仅复制一个文件,只会完成文件复制的动作,不存在文件时候也会自动创建(包括文件夹).
     * 
     * @param src
     *            源文件.必须保证是一个文件.
     * @param dst
     *            将要复制的目的地的文件(不存在时候会自动创建).
     * @return 是否复制成功.
     */
    static private boolean copyOnlyFile(File src, File dst) throws IOException {
        boolean isSucceed = true;
        // An existing dst is overwritten, because FileOutputStream truncates it when it opens.
        if (!dst.exists()) {
            isSucceed = FileUtils.createFile(dst);
        }

        if (isSucceed) {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(src));
                out = new BufferedOutputStream(new FileOutputStream(dst));
                // Copies in 1024-byte chunks and writes only as many bytes as each read returned.
                byte buff[] = new byte[1024];
                int temp = 0;
                while ((temp = in.read(buff)) != -1) {
                    out.write(buff, 0, temp);
                }
            } finally {
                // Both streams are closed in the finally block even when a read or write throws.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
        // Returns false only when the destination could not be created; errors during the copy
        // throw IOException instead.
        return isSucceed;
    }
}
