/*
 * Holds the four strings that describe one file parameter: a parameter name, a local file path, a
 * file name and a MIME type. They are set once in the constructor and can only be read through
 * getters afterwards. Nothing checks them, so nulls and empty strings pass through unchanged.
 */
package ru.briredor.client.network.tools;

public class FileParam {
    private String paramName;
    private String filePath;
    /**
     * Kept apart from filePath, so the name read through its getter need not match the file on
     * disk.
     */
    private String fileNameToBeUserInMultipartHeader;
    private String mimeType;

    public FileParam(String paramName, String filePath, String fileNameToBeUserInMultipartHeader, String mimeType) {
        this.paramName = paramName;
        this.filePath = filePath;
        this.fileNameToBeUserInMultipartHeader = fileNameToBeUserInMultipartHeader;
        this.mimeType = mimeType;
    }

    public String getParamName() {
        return paramName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileNameToBeUserInMultipartHeader() {
        return fileNameToBeUserInMultipartHeader;
    }

    public String getMimeType() {
        return mimeType;
    }
}
