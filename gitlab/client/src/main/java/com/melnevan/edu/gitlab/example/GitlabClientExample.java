/*
 * Runs one pass through the SeecoderGitlabApi. It creates a user, then a private project owned by
 * that user, then a commit that adds README.md on master. It prints the user, the project with its
 * visibility, the commit, and the file read back from master. Each step uses ids returned by the
 * step before, so the order can't change, and any failed call ends main with a
 * SeecoderGitlabException.
 */
package com.melnevan.edu.gitlab.example;

import com.melnevan.edu.gitlab.SeecoderGitlabApi;
import com.melnevan.edu.gitlab.SeecoderGitlabClient;
import com.melnevan.edu.gitlab.SeecoderGitlabException;
import com.melnevan.edu.gitlab.dto.commit.CommitActionForm;
import com.melnevan.edu.gitlab.dto.project.VisibilityForm;
import com.melnevan.edu.gitlab.vo.GitlabUserVO;
import com.melnevan.edu.gitlab.vo.ProjectVO;
import com.melnevan.edu.gitlab.vo.commit.CommitVO;

import java.util.Collections;

/**
 * Example: creates a user and a project, commits a file and reads it back.
 * Arguments: the service's address and token (default: the local stand-in and its token).
 */
public class GitlabClientExample {

    public static void main(String[] args) throws SeecoderGitlabException {
        String host = args.length > 0 ? args[0] : "http://localhost:8090";
        String token = args.length > 1 ? args[1] : "stub-token";
        SeecoderGitlabApi gitlab = new SeecoderGitlabClient(host, token);

        // Seconds since the epoch modulo one million, e.g. 1700000123 gives 123, so runs started
        // in different seconds get a different id, username and email; two runs in the same second
        // collide.
        int userId = (int) (System.currentTimeMillis() / 1000 % 1000000);
        GitlabUserVO user = gitlab.createGitlabUser(userId, "example" + userId, "example-password",
                "example" + userId + "@example.com");
        ProjectVO project = gitlab.createPrivateProject("example", VisibilityForm.PRIVATE, user.getId());
        CommitVO commit = gitlab.createCommit(project.getId(), "master", "Add README", user.getEmail(),
                user.getUsername(), Collections.singletonList(new CommitActionForm(CommitActionForm.Action.CREATE,
                        CommitActionForm.Encoding.TEXT, "README.md", "Hello from the example")));
        System.out.println("user " + user.getUsername() + ", project " + project.getId() + " (" + project.getVisibility() + ")");
        System.out.println("commit " + commit.getShortId() + ": " + commit.getTitle());
        System.out.println("README.md: " + gitlab.getProjectRawFile(project.getId(), "master", "README.md"));
    }
}
