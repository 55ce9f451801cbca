/*
 * Builds one zip archive on disk from source paths and returns its absolute path. The constructor
 * checks the target directory and name, creates the directory if it is missing, and fixes the
 * archive file. Each compressExe call then opens a new stream over that same file, which replaces
 * any earlier output. The single-path form walks directories recursively through compressByType
 * and compressDirectory, and it fails on any unreadable entry. The array form adds plain files and
 * only the top level of each directory, within a byte budget. Both forms write each file as one
 * entry through compressFile.
 */
package com.lecloud.uploadservice.utils;

import com.lecloud.uploadservice.exception.CompressException;
import com.lecloud.uploadservice.exception.CreateZipDirException;
import com.lecloud.uploadservice.exception.EmptySourceDirException;
import com.lecloud.uploadservice.exception.EmptySourcePathException;
import com.lecloud.uploadservice.exception.EmptyZipDirException;
import com.lecloud.uploadservice.exception.EmptyZipFileNameException;
import com.lecloud.uploadservice.exception.SourceFileAcceessException;
import com.lecloud.uploadservice.exception.SourceFileNotFoundException;
import com.lecloud.uploadservice.exception.UploadException;
import com.lecloud.uploadservice.exception.ZipFileNotFoundException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {
    /**
     * The single archive that every compressExe call writes to; it is set once, in the
     * constructor.
     */
    private final File zipFile;
    /**
     * Copy buffer size in bytes (8 KiB), shared by both compressFile variants.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Both arguments are checked before the disk is touched. The zip file itself is not created
     * here; it first appears when compressExe opens it for writing.
     */
    public ZipCompressor(String dir, String fileName) throws UploadException {
        if (Utils.isEmpty(dir)) {
            UploaderLog.e("Illegal zip dir: {0}", dir);
            throw new EmptyZipDirException(dir);
        }
        if (Utils.isEmpty(fileName)) {
            UploaderLog.e("Illegal zip file name: {0}", fileName);
            throw new EmptyZipFileNameException();
        }
        File f = new File(dir);
        if (!f.exists()) {
            UploaderLog.d("Zip dir {0} not exist, now create it", f.getAbsolutePath());
            // mkdirs also creates missing parent directories; a false result means the directory
            // could not be made, so construction fails.
            if (!f.mkdirs())
            {
                UploaderLog.e("Create zip dir {0} failed", f.getAbsolutePath());
                throw new CreateZipDirException(dir);
            }
        }

        zipFile = new File(f, fileName);
    }

    /**
     * 压缩多个源路径:文件直接压缩,目录只压缩其下一层的文件;超过大小限制的跳过。
     */
    public String compressExe(String[] sources, int sizeLimit) throws UploadException {
        // Empty or missing sources are skipped without error. The limit is not shared across
        // sources: each plain file is checked against sizeLimit alone, and each directory gets its
        // own budget of sizeLimit.
        ZipOutputStream zos = null;
        try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            // 构建校验和对象,可以用来最终验证需要提高的压缩包内的文件是否与自己的一直。
            CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(cos);

            for (String source : sources)
            {
                if (Utils.isEmpty(source)) {
                    continue;
                }

                File file = new File(source);
                if (!file.exists()) {
                    continue;
                }

                if (file.isDirectory())
                {
                    // The entry prefix uses the platform separator. For example, source /data/logs
                    // holding a.txt gives the entry "logs/a.txt" where the separator is "/".
                    compressDirectoryWithoutRecursive(file, zos, file.getName() + File.separator, sizeLimit);
                }
                else
                {
                    // An empty prefix places the file at the archive root under its own name.
                    compressFile(file, zos, "", sizeLimit);
                }
            }

        } catch (FileNotFoundException fe) {
            // Only a failure to open the zip file is mapped here; a CompressException from
            // compressFile passes out unchanged.
            throw new ZipFileNotFoundException(zipFile.getAbsolutePath());
        } finally
        {
            if (zos != null)
            {
                try
                {
                    // Closing writes the archive's end records. Any error during the close is
                    // dropped, so the path is still returned.
                    zos.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        return zipFile.getAbsolutePath();
    }

    /**
     * All checks run before the zip file is opened, so invalid input throws a specific exception
     * and never creates or truncates the archive.
     */
    public String compressExe(String sourcePath) throws UploadException {
        if (Utils.isEmpty(sourcePath)) {
            UploaderLog.e("Empty source path");
            throw new EmptySourcePathException();
        }

        File file = new File(sourcePath);
        if (!file.exists()) {
            UploaderLog.e("Source path {0} not exist", sourcePath);
            throw new SourceFileNotFoundException(sourcePath);
        }

        // listFiles gives null for a directory that cannot be listed, such as one without read
        // permission.
        if (file.isDirectory() && (file.listFiles() == null)) {
            UploaderLog.e("Path {0} can not read", sourcePath);
            throw new SourceFileAcceessException(sourcePath);
        }

        // listFiles is called again here; the null check above guarantees a directory that could
        // be listed a moment earlier.
        if (file.isDirectory() && (file.listFiles().length == 0)) {
            UploaderLog.e("Source path {0} is dir, and is empty", sourcePath);
            throw new EmptySourceDirException(sourcePath);
        }

        UploaderLog.i("Start compress source file or dir : {0}", sourcePath);

        ZipOutputStream zos = null;
        try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            // 构建校验和对象,可以用来最终验证需要提高的压缩包内的文件是否与自己的一致。
            CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(cos);
            // The root entry name still includes the source's own name, because compressDirectory
            // adds it. For example, directory /a/b containing c.txt yields the entry "b/c.txt".
            String baseDir = "";

            compressByType(file, zos, baseDir);

            // Close finishes the archive; an error here fails the compression.
            zos.close();
        } catch (Exception e) {
            UploaderLog.e("Compress source file or dir {0} failed due to {1}", sourcePath,
                    e.toString());
            // Every failure, including a CompressException or an unreadable nested path, is
            // wrapped in a new UploadException.
            throw new UploadException(e);
        } finally
        {
            if (zos != null)
            {
                try
                {
                    // A failed compression still closes the archive and its file.
                    zos.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        UploaderLog.i("Finish compress source file or dir {0}, zip file : {1}", sourcePath,
                zipFile.getAbsolutePath());

        return zipFile.getAbsolutePath();
    }

    /**
     * 根据压缩对象的类型进行对应的压缩
     */
    private void compressByType(File file, ZipOutputStream zos, String baseDir)
            throws UploadException {
        // This check runs at every depth, so the first unreadable file or subdirectory aborts the
        // whole archive.
        if (!file.canRead()) {
            UploaderLog.e("Path {0} can not read", file.getAbsolutePath());
            throw new SourceFileAcceessException(file.getAbsolutePath());
        }

        if (file.isDirectory()) {
            compressDirectory(file, zos, baseDir);
        } else {
            compressFile(file, zos, baseDir);
        }
    }

    /**
     * 目录压缩,递归的方式进行嵌套压缩。
     */
    private void compressDirectory(File file, ZipOutputStream zos, String baseDir)
            throws UploadException {
        if (!file.exists()) {
            return;
        }

        UploaderLog.i("Start compress dir : {0}", file.getAbsolutePath());

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Each level adds its directory name plus "/" to the prefix, for example
            // "b/sub/x.txt". Empty subdirectories get no entry, because only files are written.
            compressByType(files[i], zos, baseDir + file.getName() + "/");
        }

        UploaderLog.i("Finish compress dir : {0}", file.getAbsolutePath());
    }

    /**
     * 目录压缩,不递归,只压缩目录下一层的文件;按修改时间从新到旧,总大小超过限制即停止。
     */
    private void compressDirectoryWithoutRecursive(File file, ZipOutputStream zos, String baseDir, int sizeLimit)
            throws UploadException {
        if (!file.exists()) {
            return;
        }

        UploaderLog.i("Start compress dir(no recursive): {0}", file.getAbsolutePath());

        File[] files = file.listFiles();

        // A null listing, which also happens for a path that is not a directory, ends this
        // directory quietly instead of failing.
        if (null == files)
        {
            UploaderLog.i("Finish compress dir(no recursive): Expect dir instead of file");
            return;
        }

        if (files.length <= 0)
        {
            UploaderLog.i("Finish compress dir(no recursive): Empty dir");
            return;
        }

        List<File> tmpList = new ArrayList<File>();
        for (int i = 0; i < files.length; i++)
        {
            // Only regular files are kept; subdirectories at this level are ignored.
            if (files[i].isFile())
            {
                tmpList.add(files[i]);
            }
        }

        files = new File[tmpList.size()];
        tmpList.toArray(files);

        // The files are sorted newest first, so the budget is spent on the most recently modified
        // files.
        Arrays.sort(files, new FileLastModifiedComparator());
        int tmpSize = 0;
        for (File f : files)
        {
            // A single oversized file stops the loop instead of being skipped, so all older files
            // are dropped as well.
            if (f.length() > sizeLimit)
            {
                UploaderLog.i("Single file size exceeds limit, abort mission");
                break;
            }

            // Worked example: limit 100, sizes newest first 40, 50, 30. The running total goes 40,
            // then 90; adding 30 would reach 120, so the loop stops, even if later, older files
            // are small enough to fit.
            if (tmpSize + f.length() <= sizeLimit)
            {
                compressFile(f, zos, baseDir);
                tmpSize += f.length();
            }
            else
            {
                UploaderLog.i("Files size exceeds limit");
                break;
            }
        }

        UploaderLog.i("Finish compress dir(no recursive): {0}", file.getAbsolutePath());
    }

    /**
     * 文件压缩
     */
    private void compressFile(File file, ZipOutputStream zos, String baseDir)
            throws CompressException {
        if (!file.exists()) {
            return;
        }

        UploaderLog.i("Start Compress file : {0}", file.getAbsolutePath());

        // The source file is closed whether or not its copy completes.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            // The entry name is the prefix plus the file name. If the same name appears twice,
            // ZipOutputStream throws a ZipException, which is wrapped in CompressException.
            ZipEntry entry = new ZipEntry(baseDir + file.getName());
            // Starting a new entry closes the previous one, so entries are written one after
            // another.
            zos.putNextEntry(entry);
            int count;
            byte[] buf = new byte[BUFFER_SIZE];
            // Bytes are copied in chunks of up to BUFFER_SIZE until read returns -1 at end of
            // file.
            while ((count = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
                zos.write(buf, 0, count);
            }
        } catch (Exception e) {
            UploaderLog.e(e, "Compress file : {0} failed ", file.getAbsolutePath());
            throw new CompressException(e);
        }

        UploaderLog.i("Finish compress file : {0}", file.getAbsolutePath());
    }

    /**
     * 文件压缩,目录及超过大小限制的文件跳过
     */
    private void compressFile(File file, ZipOutputStream zos, String baseDir, int sizeLimit)
            throws CompressException {
        if (!file.exists()) {
            return;
        }

        // Unlike the sorted directory loop, this variant silently skips directories and oversized
        // files and never stops the caller's loop.
        if (file.isDirectory())
        {
            return;
        }

        if (file.length() > sizeLimit)
        {
            return;
        }

        UploaderLog.i("Start Compress file : {0}", file.getAbsolutePath());

        // The source file is closed whether or not its copy completes.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            ZipEntry entry = new ZipEntry(baseDir + file.getName());
            zos.putNextEntry(entry);
            int count;
            byte[] buf = new byte[BUFFER_SIZE];
            while ((count = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
                zos.write(buf, 0, count);
            }
        } catch (Exception e) {
            UploaderLog.e(e, "Compress file : {0} failed ", file.getAbsolutePath());
            throw new CompressException(e);
        }

        UploaderLog.i("Finish compress file : {0}", file.getAbsolutePath());
    }

    /**
     * Orders files by lastModified, newest first. Equal times compare as 0, and Arrays.sort on
     * objects is stable, so files with the same time keep their listing order.
     */
    private static class FileLastModifiedComparator implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            File file1 = (File) obj1;
            File file2 = (File) obj2;

            if (file1.lastModified() > file2.lastModified())
            {
                return -1;
            }
            else if (file1.lastModified() == file2.lastModified())
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }
}
