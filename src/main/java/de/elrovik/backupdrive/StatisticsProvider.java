package de.elrovik.backupdrive;

/**
 * Describes an object that contains/provides data about a transmission size by primitive values.
 *
 */
public interface StatisticsProvider {

    /**
     * Gets the total transfersize in bytes that will be
     * transmitted in an upcoming backup job execution.
     *
     * @return the size in bytes
     */
    public long getBytesTransferred();

    /**
     * Get the total file count that will be transmitted
     * in an upcoming backup job execution.
     *
     * @return the files count
     */
    public long getFilesTransferred();

    /**
     * Get the total directory count that will be transmitted
     * in an upcoming backup job execution.
     *
     * @return the directories count
     */
    public long getDirectoriesTransferred();
}
