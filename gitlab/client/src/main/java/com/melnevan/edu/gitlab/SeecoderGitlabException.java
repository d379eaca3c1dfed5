package com.melnevan.edu.gitlab;

/**
 * A failed call of SeecoderGitlabClient: code "100" with the service's msg for a reply whose err is
 * not 0, otherwise one of the constants below.
 */
public class SeecoderGitlabException extends Exception {
    public static final SeecoderGitlabException JSON_ERROR = new SeecoderGitlabException("1", "JSON error");
    public static final SeecoderGitlabException IO_ERROR = new SeecoderGitlabException("2", "IO error");
    public static final SeecoderGitlabException NOT_FOUND_ERROR = new SeecoderGitlabException("404", "not found");
    public static final SeecoderGitlabException UNAHTORIZATION_ERROR = new SeecoderGitlabException("403", "unauthorized");
    public static final SeecoderGitlabException INTERNAL_SERVER_ERROR = new SeecoderGitlabException("500", "internal server error");
    public static final SeecoderGitlabException UNKNOWN_ERROR = new SeecoderGitlabException("0", "unknown error");

    private final String code;

    public SeecoderGitlabException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
