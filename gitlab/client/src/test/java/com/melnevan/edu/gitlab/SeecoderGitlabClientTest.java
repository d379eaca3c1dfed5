/*
 * Boots StubServicesApplication on a random port and drives SeecoderGitlabApi through a real
 * SeecoderGitlabClient: users, groups, projects and visibility, forks, commits and file reads,
 * branch history with compare and merge, and how failures map to SeecoderGitlabException. The
 * tests share one running service, so each builds its own users and projects and reads back only
 * ids it created. The helpers fix the commit author and message, and projectWithFile gives a
 * public project whose master holds a.txt with text A. serviceErrors also starts a JDK HttpServer
 * whose reply status it sets per call.
 */
package com.melnevan.edu.gitlab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevan.edu.gitlab.dto.commit.CommitActionForm;
import com.melnevan.edu.gitlab.dto.commit.CommitActionForm.Action;
import com.melnevan.edu.gitlab.dto.commit.CommitActionForm.Encoding;
import com.melnevan.edu.gitlab.dto.member.AccessLevelForm;
import com.melnevan.edu.gitlab.dto.project.VisibilityForm;
import com.melnevan.edu.gitlab.vo.BranchVO;
import com.melnevan.edu.gitlab.vo.DiffVO;
import com.melnevan.edu.gitlab.vo.GitlabGroup;
import com.melnevan.edu.gitlab.vo.ProjectVO;
import com.melnevan.edu.gitlab.vo.VisibilityVO;
import com.melnevan.edu.gitlab.vo.commit.CommitVO;
import com.melnevan.edu.stubs.StubServicesApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.gitlab4j.api.models.MergeRequest;
import org.gitlab4j.api.models.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/** Each job through the client, against the GitLab service stand-in of stubs/. */
@SpringBootTest(classes = StubServicesApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SeecoderGitlabClientTest {

    /**
     * Static because JUnit makes a new instance per test method, so the counter keeps rising
     * across tests and no two newUser calls in this JVM share an id, username or email.
     */
    private static final AtomicInteger USER_IDS = new AtomicInteger(1);

    /**
     * Filled by Spring with the port that RANDOM_PORT picked; client() builds its base address
     * from it.
     */
    @LocalServerPort
    int port;

    SeecoderGitlabApi gitlab;

    @BeforeEach
    void client() {
        // Rebuilt before each test; serviceErrors shows that another token, such as wrong, is
        // refused with UNAHTORIZATION_ERROR.
        gitlab = new SeecoderGitlabClient("http://localhost:" + port, "stub-token");
    }

    private int newUser() throws SeecoderGitlabException {
        int id = USER_IDS.getAndIncrement();
        return gitlab.createGitlabUser(id, "user" + id, "pw" + id, "user" + id + "@example.com").getId();
    }

    private static CommitActionForm action(Action action, String path, String content) {
        return new CommitActionForm(action, Encoding.TEXT, path, content);
    }

    /**
     * The author is always dev and the message is change plus the branch name, which history
     * relies on when it expects the title change feature.
     */
    private CommitVO commit(int projectId, String branch, CommitActionForm... actions) throws SeecoderGitlabException {
        return gitlab.createCommit(projectId, branch, "change " + branch, "dev@example.com", "dev", Arrays.asList(actions));
    }

    private int projectWithFile() throws SeecoderGitlabException {
        int projectId = gitlab.createProject("source", VisibilityForm.PUBLIC).getId();
        commit(projectId, "master", action(Action.CREATE, "a.txt", "A"));
        return projectId;
    }

    @Test
    void users() throws SeecoderGitlabException {
        int id = newUser();
        // Once the password becomes new-pw, changeUserName must be given new-pw; the old pw plus
        // id is refused with the service's message wrong password.
        assertTrue(gitlab.changePassword(id, "new-pw"));
        assertTrue(gitlab.changeUserName(id, "new-pw", "renamed" + id));
        SeecoderGitlabException wrongPassword = assertThrows(SeecoderGitlabException.class,
                () -> gitlab.changeUserName(id, "pw" + id, "other"));
        assertEquals("wrong password", wrongPassword.getMessage());
        // The rename leaves the email as it was.
        assertEquals("user" + id + "@example.com", gitlab.getUserEmail(id));
        assertEquals(id, gitlab.getUserByUserName("renamed" + id).getId());
        assertEquals("user" + id + "@example.com", gitlab.getUserByUserNameNew("renamed" + id).getEmail());
        assertTrue(gitlab.deleteUser(id));
        // After deleteUser the renamed user can no longer be found by name.
        assertThrows(SeecoderGitlabException.class, () -> gitlab.getUserByUserNameNew("renamed" + id));
    }

    @Test
    void groups() throws SeecoderGitlabException {
        GitlabGroup group = gitlab.createGroup("team");
        // Two groups created in the same test get distinct ids.
        assertNotEquals(group.getGroupId(), gitlab.createGroup("team2").getGroupId());
        assertTrue(gitlab.addMember(group.getGroupId(), newUser(), AccessLevelForm.DEVELOPER));
        // An unknown user id, 99999, makes addMember throw rather than return false.
        assertThrows(SeecoderGitlabException.class, () -> gitlab.addMember(group.getGroupId(), 99999, AccessLevelForm.GUEST));
    }

    @Test
    void projects() throws Exception {
        // Each VisibilityForm constant comes back as its lowercase name, e.g. PRIVATE as private.
        for (VisibilityForm form : VisibilityForm.values()) {
            assertEquals(form.name().toLowerCase(), gitlab.createProject("p", form).getVisibility());
        }
        int owner = newUser();
        int member = newUser();
        // Owned by owner, so owner is listed before member in getJoinedUserByProject.
        ProjectVO project = gitlab.createPrivateProject("mine", VisibilityForm.PRIVATE, owner);
        int id = project.getId();
        assertEquals("private", gitlab.getProjectVisibility(id).getVisibility());
        assertEquals("public", gitlab.setProjectVisibility(new VisibilityVO(id, "public")).getVisibility());
        assertEquals("public", gitlab.getProjectVisibility(id).getVisibility());
        // The project is archived before member is added; the member's single project then reports
        // archived as true.
        assertTrue(gitlab.archiveProject(id));
        assertTrue(gitlab.addAuthorization(id, member, AccessLevelForm.REPORTER));
        assertEquals(Arrays.asList(owner, member), gitlab.getJoinedUserByProject(id));
        List<ProjectVO> ofMember = gitlab.getAllProjectsByUserId(member);
        assertEquals(1, ofMember.size());
        assertTrue(ofMember.get(0).isArchived());
        // Only the true return value is checked here.
        assertTrue(gitlab.addWebHook(id, "http://localhost/hook", true, false, true));
        assertTrue(gitlab.deleteProject(id));
        // Deleting empties the owner's project list and makes later reads of the id throw.
        assertTrue(gitlab.getAllProjectsByUserId(owner).isEmpty());
        assertThrows(SeecoderGitlabException.class, () -> gitlab.getProjectVisibility(id));
    }

    @Test
    void forksCopyTheSourceFiles() throws SeecoderGitlabException {
        int source = projectWithFile();
        int user = newUser();
        // A fork into the user's namespace gets a new id, copies a.txt on master and is the user's
        // first listed project.
        int userFork = gitlab.forkProject(source, user);
        assertNotEquals(source, userFork);
        assertEquals("A", gitlab.getProjectRawFile(userFork, "master", "a.txt"));
        assertEquals(userFork, gitlab.getAllProjectsByUserId(user).get(0).getId());

        GitlabGroup group = gitlab.createGroup("forks");
        // Forking into a group copies the files the same way.
        int groupFork = gitlab.forkGroupProject(source, group.getGroupId());
        assertEquals("A", gitlab.getProjectRawFile(groupFork, "master", "a.txt"));
    }

    @Test
    void commitsApplyTheirActionsAndShowInFilesAndTree() throws SeecoderGitlabException {
        int id = gitlab.createProject("content", VisibilityForm.PRIVATE).getId();
        CommitVO first = commit(id, "master", action(Action.CREATE, "a.txt", "one"), action(Action.CREATE, "b/c.txt", "C"));
        String encoded = Base64.getEncoder().encodeToString("D".getBytes(StandardCharsets.UTF_8));
        commit(id, "master", action(Action.UPDATE, "a.txt", "two"), action(Action.DELETE, "b/c.txt", null),
                new CommitActionForm(Action.CREATE, Encoding.BASE64, "b/d.txt", encoded));

        // getProjectFile returns the content Base64-encoded, so it is decoded here, while
        // getProjectRawFile returns plain text.
        assertEquals("two", new String(Base64.getDecoder().decode(gitlab.getProjectFile(id, "master", "a.txt")), StandardCharsets.UTF_8));
        // The ref may be a commit id: reading at the first commit still gives the old text one.
        assertEquals("one", gitlab.getProjectRawFile(id, first.getId(), "a.txt"));
        assertEquals("D", gitlab.getProjectRawFile(id, "master", "b/d.txt"));
        // getFilePaths takes path then ref, unlike getProjectRawFile's ref then path; only b/d.txt
        // is left under b.
        assertEquals(Collections.singletonList("b/d.txt"), gitlab.getFilePaths(id, "b", "master"));
        List<TreeItem> tree = gitlab.getRepositoryTree(id, "", "master");
        // Root entries come back as a.txt, typed blob, then the directory b, typed tree.
        assertEquals(Arrays.asList("a.txt:blob", "b:tree"),
                tree.stream().map(item -> item.getName() + ":" + item.getType()).collect(Collectors.toList()));
        // Reading the deleted file throws instead of returning empty text.
        assertThrows(SeecoderGitlabException.class, () -> gitlab.getProjectRawFile(id, "master", "b/c.txt"));
        // Updating a path that doesn't exist makes the whole commit fail.
        assertThrows(SeecoderGitlabException.class, () -> commit(id, "master", action(Action.UPDATE, "none.txt", "x")));
    }

    @Test
    void history() throws SeecoderGitlabException {
        int id = projectWithFile();
        // Committing to the new branch feature starts it from master's head: feature then has two
        // commits, master one, and feature's first parent is master's head.
        CommitVO feature = commit(id, "feature", action(Action.UPDATE, "a.txt", "B"));
        assertEquals(2, gitlab.getAllCommitMessage(id, "feature").size());
        List<CommitVO> master = gitlab.getCommitsByBranch(id, "master");
        assertEquals(1, master.size());
        // getCommitByHash finds the commit by its full id, and its title is the helper's message.
        assertEquals("change feature", gitlab.getCommitByHash(id, feature.getId()).getTitle());
        assertEquals(master.get(0).getId(), feature.getParentIds().get(0));
        List<BranchVO> branches = gitlab.getProjectBranches(id);
        // Branches are listed in creation order, and each branch's commit is its head.
        assertEquals(Arrays.asList("master", "feature"), branches.stream().map(BranchVO::getName).collect(Collectors.toList()));
        assertEquals(feature.getId(), branches.get(1).getCommit().getId());

        // Comparing master's head with feature's head yields one entry, for a.txt, whose diff text
        // is -A then +B and which is not a new file.
        Set<DiffVO> diffs = gitlab.compare(id, master.get(0).getId(), feature.getId());
        assertEquals(1, diffs.size());
        DiffVO diff = diffs.iterator().next();
        assertEquals("a.txt", diff.getNewPath());
        assertEquals("-A\n+B\n", diff.getDiff());
        assertFalse(diff.isNewFile());

        // Title and description hold &, # and % to check they reach the service unchanged; after
        // the merge the state is merged and master reads B.
        MergeRequest merged = gitlab.mergeBranch(id, "feature", "master", "Fix #1 & tidy", "Q&A 100%", 1);
        assertEquals("merged", merged.getState());
        assertEquals("Fix #1 & tidy", merged.getTitle());
        assertEquals("Q&A 100%", merged.getDescription());
        assertEquals("B", gitlab.getProjectRawFile(id, "master", "a.txt"));
        // An unknown branch throws rather than returning an empty list.
        assertThrows(SeecoderGitlabException.class, () -> gitlab.getCommitsByBranch(id, "none"));
    }

    @Test
    void serviceErrors() throws Exception {
        // A reply whose err is not 0 throws code 100, with the service's msg as the message.
        SeecoderGitlabException failed = assertThrows(SeecoderGitlabException.class, () -> gitlab.getUserEmail(424242));
        assertEquals("100", failed.getCode());
        assertEquals("user 424242 not found", failed.getMessage());
        // A refused token yields the shared UNAHTORIZATION_ERROR instance itself, hence
        // assertSame.
        assertSame(SeecoderGitlabException.UNAHTORIZATION_ERROR, assertThrows(SeecoderGitlabException.class,
                () -> new SeecoderGitlabClient("http://localhost:" + port, "wrong").getUserEmail(1)));

        // Port 0 lets the OS pick a free port. The handler always answers the body err 0 msg ok
        // with the status held in status[0], and it records the caller's port and the posted body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // One-element arrays let the handler lambda read and write values the test changes between
        // calls.
        int[] status = new int[1];
        Set<Integer> clientPorts = new HashSet<>();
        String[] posted = new String[1];
        server.createContext("/", exchange -> {
            // Each distinct remote port is a separate TCP connection from the client.
            clientPorts.add(exchange.getRemoteAddress().getPort());
            posted[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"err\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SeecoderGitlabApi local = new SeecoderGitlabClient("http://localhost:" + server.getAddress().getPort(), "t");
            status[0] = 500;
            // On a 500 the body is ignored and the call throws INTERNAL_SERVER_ERROR.
            assertSame(SeecoderGitlabException.INTERNAL_SERVER_ERROR, assertThrows(SeecoderGitlabException.class, () -> local.getUserEmail(1)));
            status[0] = 404;
            // A 404 maps to UNKNOWN_ERROR, not to NOT_FOUND_ERROR.
            assertSame(SeecoderGitlabException.UNKNOWN_ERROR, assertThrows(SeecoderGitlabException.class, () -> local.getUserEmail(1)));
            status[0] = 200;
            // A 200 with err 0 but no data field throws NOT_FOUND_ERROR.
            assertSame(SeecoderGitlabException.NOT_FOUND_ERROR, assertThrows(SeecoderGitlabException.class, () -> local.getUserEmail(1)));
            // each reply is closed, error statuses too, so one connection serves every call
            assertEquals(1, clientPorts.size());
            // The call still throws because the reply lacks data, but the group name was posted as
            // a JSON string, quotes included.
            assertThrows(SeecoderGitlabException.class, () -> local.createGroup("my team"));
            assertEquals("\"my team\"", posted[0]);
        } finally {
            // Stopped in finally so the server ends even when an assertion fails.
            server.stop(0);
        }
    }
}
