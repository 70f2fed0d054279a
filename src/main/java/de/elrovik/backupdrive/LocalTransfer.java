/*
 * Carries out transfer operations on the local file system through java.io.File. Copy and download
 * run the same stream copy, and connect and disconnect do nothing. Most operations report their
 * current entry to the task progress, act, log the outcome and return it as a boolean. copyStream
 * ties each copy to the task's state: it waits while the task is not active and stops once the
 * task is finished.
 */
package de.elrovik.backupdrive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles transfers between local paths
 */
public class LocalTransfer extends AbstractTransferHandler {

    /**
     * File separator
     */
    public static final char SEPARATOR = File.separatorChar;

    public LocalTransfer(TransmissionTask transmissionTask) {
        super(transmissionTask);
    }

    @Override
    public boolean copyFile(String source, String target) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.copyFileLabel, source);
        File sourcefile = new File(source);
        File targetfile = new File(target);
        boolean success = copyStream(sourcefile, targetfile);

        logger.debug("Copy file from \"" + source + "\" to \"" + target + "\" success=" + success);
        return success;
    }

    @Override
    public boolean downloadFile(String source, String target) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.copyFileLabel, source);
        File sourcefile = new File(source);
        File targetfile = new File(target);
        boolean success = copyStream(sourcefile, targetfile);

        logger.debug("Copy file from \"" + source + "\" to \"" + target + "\" success=" + success);
        return success;
    }

    @Override
    public boolean deleteFile(String file) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.deleteFileLabel, file);

        File target = new File(file);
        boolean success = target.delete();

        logger.debug("Delete file \"" + file + "\" success=" + success);
        return success;
    }

    /**
     * mkdirs also creates missing parents, but it returns false when the directory already exists,
     * so an existing directory is reported as a failure.
     */
    @Override
    public boolean createDirectory(String file) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.createDirectoryLabel, file);

        File target = new File(file);
        boolean success = target.mkdirs();

        logger.debug("Create directory \"" + file + "\" success=" + success);
        return success;
    }

    /**
     * Deletes the children depth first, each subdirectory through a recursive call, and then the
     * directory itself. Success reflects only that last delete and the directory being gone
     * afterwards. listFiles returns null for a path that is not a readable directory, and the loop
     * then throws NullPointerException.
     */
    @Override
    public boolean deleteDirectory(String file) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.deleteDirectoryLabel, file);

        File dir = new File(file);

        for (File entry : dir.listFiles()) {
            if (entry.isDirectory()) {
                deleteDirectory(entry.getAbsolutePath());
            } else {
                boolean success = entry.delete();
                logger.debug("Delete file \"" + entry + "\" success=" + success);
            }
        }

        boolean success = dir.delete() && !dir.exists();
        logger.debug("Delete directory \"" + dir + "\" success=" + success);
        return success;
    }

    @Override
    public boolean existsDirectory(String file) throws Exception {
        File target = new File(file);
        boolean exists = target.isDirectory() && target.exists();
        logger.debug("Exists directory \"" + file + "\": " + exists);
        return exists;
    }

    @Override
    public boolean existsFile(String file) throws Exception {
        File target = new File(file);
        boolean exists = target.isFile() && target.exists();
        logger.debug("Exists file \"" + file + "\": " + exists);
        return exists;
    }

    @Override
    public boolean isFile(String file) throws Exception {
        File target = new File(file);
        boolean result = target.isFile();
        logger.debug("Is file \"" + file + "\": " + result);
        return result;
    }

    @Override
    public boolean isDirectory(String file) throws Exception {
        File target = new File(file);
        boolean result = target.isDirectory();
        logger.debug("Is directory \"" + file + "\": " + result);
        return result;
    }

    /**
     * Returns bare names as File.list gives them, in no guaranteed order; they are joined with ",
     * " only for the debug log. For a path that is not a directory, list returns null, and reading
     * its length throws NullPointerException.
     */
    @Override
    public String[] listFiles(String file) throws Exception {
        task.info.setCurrentEntry(TransferProcessInfo.exploreDirectoryLabel, file);

        File directory = new File(file);
        String[] list = directory.list();
        String liststring = "";
        for (int i = 0; i < list.length; i++) {
            liststring += list[i];
            if (list.length - 1 > i) {
                liststring += ", ";
            }
        }
        logger.debug("List files in \"" + file + "\": (" + liststring + ")");
        return list;
    }

   
    @Override
    public boolean setLastModified(String file, long timestamp) {
        File target = new File(file);

        boolean success = target.setLastModified(timestamp);

        logger.debug("Set modification time of \"" + file + "\" to " + TimeUtil.formatWithPattern("yyyy-MM-dd hh:mm:ss", timestamp) + " success=" + success);

        return success;
    }

    /**
     * File.lastModified gives 0 both for a missing file and for an I/O error, so 0 is mapped to
     * -1, the same failure value the FTP handler returns. A file stamped exactly at the epoch also
     * reads as -1.
     */
    @Override
    public long getLastModified(String file) {
        File target = new File(file);
        long timestamp = target.lastModified();
        if (timestamp == 0) {
            timestamp = -1l;
        }
        
        if (timestamp == -1) {
            logger.error("Failed to get modification time of \"" + file + "\"!");
        } else {
            logger.debug("Set modification time of \"" + file + "\" to " + TimeUtil.formatWithPattern("yyyy-MM-dd hh:mm:ss", timestamp));
        }
        return timestamp;
    }

    @Override
    public char getSeparator() {
        return SEPARATOR;
    }

    @Override
    public void onStatusChanged(TransferStatus oldStatus, TransferStatus newStatus) {
    }

    /**
     * Copies the content of the source file to the target file, waiting while
     * the transfer is halted
     */
    private boolean copyStream(File source, File target) throws Exception {
        // Opening the output stream creates or truncates the target at once, so it exists
        // afterwards even when the copy stops early.
        InputStream input = new FileInputStream(source);
        OutputStream output = new FileOutputStream(target);
        byte[] buffer = new byte[16 * 1024];
        int len;
        // The pause check runs between each 16 KiB read and its write, so a halt takes effect
        // within one buffer. The chunk already read is written after resuming; a task that ends
        // stops the copy.
        while ((len = input.read(buffer)) > 0) {
            // Polls once a second while the task is halted, printing HALTED each time; an
            // interrupt is printed and the wait goes on.
            while (!isActive() && !isFinished()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("HALTED");
            }
            if (isFinished()) {
                break;
            }
            output.write(buffer, 0, len);
        }
        input.close();
        output.close();
        // Success means that the target file exists and the task did not end on the way.
        return target.exists() && !isFinished();
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }
}
