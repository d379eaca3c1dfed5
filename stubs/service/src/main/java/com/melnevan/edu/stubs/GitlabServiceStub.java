// Stand-in for the outside GitLab service that SeecoderGitlabClient calls; not the real service.
package com.melnevan.edu.stubs;

import com.melnevan.edu.gitlab.dto.ChangePasswordDTO;
import com.melnevan.edu.gitlab.dto.ChangeUserNameDTO;
import com.melnevan.edu.gitlab.dto.GitlabUserDTO;
import com.melnevan.edu.gitlab.dto.GroupForkDTO;
import com.melnevan.edu.gitlab.dto.ProjectFileDTO;
import com.melnevan.edu.gitlab.dto.ProjectRawFileDTO;
import com.melnevan.edu.gitlab.dto.UpdateMemberDTO;
import com.melnevan.edu.gitlab.dto.UserForkDTO;
import com.melnevan.edu.gitlab.dto.WebHookDTO;
import com.melnevan.edu.gitlab.dto.commit.CommitDTO;
import com.melnevan.edu.gitlab.dto.member.GroupMemberDTO;
import com.melnevan.edu.gitlab.dto.project.ProjectDTO;
import com.melnevan.edu.gitlab.vo.BranchVO;
import com.melnevan.edu.gitlab.vo.DiffVO;
import com.melnevan.edu.gitlab.vo.GitlabGroup;
import com.melnevan.edu.gitlab.vo.GitlabUserVO;
import com.melnevan.edu.gitlab.vo.ProjectVO;
import com.melnevan.edu.gitlab.vo.VisibilityVO;
import com.melnevan.edu.gitlab.vo.commit.CommitVO;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.gitlab4j.api.models.AccessLevel;
import org.gitlab4j.api.models.CommitAction;
import org.gitlab4j.api.models.MergeRequest;
import org.gitlab4j.api.models.TreeItem;
import org.gitlab4j.api.models.User;
import org.gitlab4j.api.models.Visibility;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the outside service that does GitLab work for SeecoderGitlabClient (not GitLab, and
 * not that service): users, groups, projects and their repositories live in memory, and every answer
 * is {err, msg, res}. A request without the configured token answers 403; an unknown user,
 * project, branch or file answers err 1 with a message.
 */
@RestController
@RequestMapping("/api")
public class GitlabServiceStub {

    static class Account {
        int id;
        String username;
        String email;
        String password;
    }

    static class Commit {
        String id;
        List<String> parentIds = new ArrayList<>();
        String message;
        String authorName;
        String authorEmail;
        Date createdAt = new Date();
        Map<String, String> files = new TreeMap<>();
    }

    static class Project {
        int id;
        String name;
        Visibility visibility;
        boolean archived;
        Integer forkedFromId;
        Map<Integer, AccessLevel> members = new LinkedHashMap<>();
        List<WebHookDTO> hooks = new ArrayList<>();
        /** branch name to its head commit; the first branch is the default one */
        Map<String, String> branches = new LinkedHashMap<>();
    }

    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<Integer, Account> users = new HashMap<>();
    private final Map<Integer, Map<Integer, AccessLevel>> groupMembers = new HashMap<>();
    private final Map<Integer, Project> projects = new HashMap<>();
    private final Map<String, Commit> commits = new HashMap<>();

    @Value("${stub.gitlab.token}")
    private String token;

    @ModelAttribute
    void checkToken(@RequestHeader(value = "Authorization", required = false) String authorization) {
        if (!token.equals(authorization)) {
            throw new ResponseStatusException(HttpStatus.FORBIDDEN);
        }
    }

    @ExceptionHandler(IllegalArgumentException.class)
    Map<String, Object> failed(IllegalArgumentException e) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("err", 1);
        reply.put("msg", e.getMessage());
        return reply;
    }

    private static Map<String, Object> ok(Object res) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("err", 0);
        reply.put("msg", "ok");
        reply.put("res", res);
        return reply;
    }

    private static <T> T found(T value, String what) {
        if (value == null) {
            throw new IllegalArgumentException(what + " not found");
        }
        return value;
    }

    private Account user(int id) {
        return found(users.get(id), "user " + id);
    }

    private Account user(String username) {
        return found(users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null),
                "user " + username);
    }

    private Project project(int id) {
        return found(projects.get(id), "project " + id);
    }

    private Commit commit(Project project, String ref) {
        String id = project.branches.getOrDefault(ref, ref);
        return found(commits.get(id), "ref " + ref);
    }

    private static GitlabUserVO userVO(Account u) {
        return new GitlabUserVO(u.id, u.username, u.email);
    }

    private static ProjectVO projectVO(Project p) {
        return new ProjectVO(p.id, p.name, p.visibility.toString(), p.archived, p.forkedFromId);
    }

    private static CommitVO commitVO(Commit c) {
        return new CommitVO(c.id, c.id.substring(0, 8), c.message.split("\n")[0], c.message,
                c.authorName, c.authorEmail, c.createdAt, c.parentIds);
    }

    // users

    @PostMapping("/user")
    Map<String, Object> createUser(@RequestBody GitlabUserDTO dto) {
        if (users.values().stream().anyMatch(u -> u.username.equals(dto.getUsername()))) {
            throw new IllegalArgumentException("username " + dto.getUsername() + " has already been taken");
        }
        Account u = new Account();
        u.id = dto.getUserId();
        u.username = dto.getUsername();
        u.email = dto.getEmail();
        u.password = dto.getPassword();
        users.put(u.id, u);
        return ok(userVO(u));
    }

    @PostMapping("/user/changePassword")
    Map<String, Object> changePassword(@RequestBody ChangePasswordDTO dto) {
        user(dto.getUserId()).password = dto.getPassword();
        return ok(true);
    }

    @PostMapping("/user/changeUserName")
    Map<String, Object> changeUserName(@RequestBody ChangeUserNameDTO dto) {
        Account u = user(dto.getUserId());
        if (!Objects.equals(u.password, dto.getPassword())) {
            throw new IllegalArgumentException("wrong password");
        }
        u.username = dto.getUsername();
        return ok(true);
    }

    @DeleteMapping("/user/{userId}")
    Map<String, Object> deleteUser(@PathVariable int userId) {
        users.remove(user(userId).id);
        return ok(true);
    }

    @GetMapping("/user/{userId}/email")
    Map<String, Object> email(@PathVariable int userId) {
        return ok(user(userId).email);
    }

    @GetMapping("/user/getByUserName")
    Map<String, Object> byUserName(@RequestParam String userName) {
        Account u = user(userName);
        return ok(new User().withId(u.id).withUsername(u.username).withName(u.username).withEmail(u.email)
                .withState("active"));
    }

    @GetMapping("/user/getByUserNameNew")
    Map<String, Object> byUserNameNew(@RequestParam String userName) {
        return ok(userVO(user(userName)));
    }

    // groups

    @PostMapping("/group")
    Map<String, Object> createGroup(@RequestBody String groupName) {
        // The group name in the body is ignored in this stub, unlike GitLab, which creates the
        // group under the name it is given.
        GitlabGroup group = new GitlabGroup(ids.incrementAndGet(), ids.incrementAndGet());
        groupMembers.put(group.getGroupId(), new LinkedHashMap<>());
        return ok(group);
    }

    @PostMapping("/group/addMember")
    Map<String, Object> addGroupMember(@RequestBody GroupMemberDTO dto) {
        found(groupMembers.get(dto.getGroupId()), "group " + dto.getGroupId())
                .put(user(dto.getUserId()).id, dto.getAccessLevel());
        return ok(true);
    }

    // projects

    private Project newProject(String name, Visibility visibility) {
        Project p = new Project();
        p.id = ids.incrementAndGet();
        p.name = name;
        p.visibility = found(visibility, "visibility");
        projects.put(p.id, p);
        return p;
    }

    @PostMapping("/project")
    Map<String, Object> createProject(@RequestBody ProjectDTO dto) {
        return ok(projectVO(newProject(dto.getProjectName(), dto.getVisibility())));
    }

    @PostMapping("/project/private")
    Map<String, Object> createPrivateProject(@RequestBody ProjectDTO dto) {
        Account owner = user(dto.getUserId());
        Project p = newProject(dto.getProjectName(), dto.getVisibility());
        p.members.put(owner.id, AccessLevel.OWNER);
        return ok(projectVO(p));
    }

    @DeleteMapping("/project/{projectId}")
    Map<String, Object> deleteProject(@PathVariable int projectId) {
        projects.remove(project(projectId).id);
        return ok(true);
    }

    @PostMapping("/project/archive")
    Map<String, Object> archive(@RequestBody int projectId) {
        project(projectId).archived = true;
        return ok(true);
    }

    @GetMapping("/project/visibility")
    Map<String, Object> visibility(@RequestParam int projectId) {
        return ok(new VisibilityVO(projectId, project(projectId).visibility.toString()));
    }

    @PutMapping("/project/visibility")
    Map<String, Object> setVisibility(@RequestBody VisibilityVO vo) {
        Project p = project(found(vo.getProjectId(), "projectId"));
        p.visibility = found(Visibility.forValue(vo.getVisibility()), "visibility " + vo.getVisibility());
        return ok(new VisibilityVO(p.id, p.visibility.toString()));
    }

    @PostMapping("/project/updateMember")
    Map<String, Object> updateMember(@RequestBody UpdateMemberDTO dto) {
        project(dto.getProjectId()).members.put(user(dto.getUserId()).id, dto.getAccessLevel());
        return ok(true);
    }

    @GetMapping("/project/allProjects/{userId}")
    Map<String, Object> projectsOf(@PathVariable int userId) {
        return ok(projects.values().stream().filter(p -> p.members.containsKey(userId))
                .map(GitlabServiceStub::projectVO).collect(Collectors.toList()));
    }

    @GetMapping("/project/projectMembers/{projectId}")
    Map<String, Object> members(@PathVariable int projectId) {
        return ok(new ArrayList<>(project(projectId).members.keySet()));
    }

    @PostMapping("/project/webhook")
    Map<String, Object> webhook(@RequestBody WebHookDTO dto) {
        project(dto.getProjectId()).hooks.add(dto);
        return ok(true);
    }

    private Project fork(int projectId, Map<Integer, AccessLevel> members) {
        Project source = project(projectId);
        Project copy = newProject(source.name, source.visibility);
        copy.forkedFromId = source.id;
        copy.branches.putAll(source.branches);
        copy.members.putAll(members);
        return copy;
    }

    @PostMapping("/project/userFork")
    Map<String, Object> userFork(@RequestBody UserForkDTO dto) {
        return ok(fork(dto.getProjectId(), Map.of(user(dto.getUserId()).id, AccessLevel.OWNER)).id);
    }

    @PostMapping("/project/groupFork")
    Map<String, Object> groupFork(@RequestBody GroupForkDTO dto) {
        return ok(fork(dto.getProjectId(), found(groupMembers.get(dto.getGroupId()), "group " + dto.getGroupId())).id);
    }

    // content

    @PostMapping("/project/{projectId}/commit")
    Map<String, Object> createCommit(@PathVariable int projectId, @RequestBody CommitDTO dto) {
        Project p = project(projectId);
        Commit c = new Commit();
        String base = p.branches.containsKey(dto.getBranch()) ? dto.getBranch()
                : p.branches.keySet().stream().findFirst().orElse(null);
        if (base != null) {
            Commit parent = commit(p, base);
            c.parentIds.add(parent.id);
            c.files.putAll(parent.files);
        }
        for (CommitAction action : dto.getActions()) {
            String path = action.getFilePath();
            String content = action.getContent();
            if (action.getEncoding() == CommitAction.Encoding.BASE64 && content != null) {
                content = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
            }
            switch (action.getAction()) {
                case CREATE:
                    if (c.files.containsKey(path)) {
                        throw new IllegalArgumentException("file " + path + " already exists");
                    }
                    c.files.put(path, content);
                    break;
                case UPDATE:
                    found(c.files.get(path), "file " + path);
                    c.files.put(path, content);
                    break;
                case DELETE:
                    found(c.files.remove(path), "file " + path);
                    break;
                case MOVE:
                    String moved = found(c.files.remove(action.getPreviousPath()), "file " + action.getPreviousPath());
                    c.files.put(path, content == null ? moved : content);
                    break;
                default:
                    found(c.files.get(path), "file " + path);
            }
        }
        c.message = dto.getCommitMessage();
        c.authorName = dto.getUsername();
        c.authorEmail = dto.getEmail();
        return ok(commitVO(save(p, dto.getBranch(), c)));
    }

    private Commit save(Project p, String branch, Commit c) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (c.parentIds + c.message + c.files + ids.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
            // Commit ids here are SHA-1 of the parents, message, files and a running counter,
            // unlike Git, which hashes the commit object itself (tree, parents, author, committer
            // and message).
            c.id = String.format("%040x", new java.math.BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        commits.put(c.id, c);
        p.branches.put(branch, c.id);
        return c;
    }

    private String file(Project p, String ref, String path) {
        return found(commit(p, ref).files.get(path), "file " + path);
    }

    @PostMapping("/project/{projectId}/getFile")
    Map<String, Object> getFile(@PathVariable int projectId, @RequestBody ProjectFileDTO dto) {
        String content = file(project(projectId), dto.getBranch(), dto.getPath());
        return ok(Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
    }

    @PostMapping("/project/{projectId}/getRawFile")
    Map<String, Object> getRawFile(@PathVariable int projectId, @RequestBody ProjectRawFileDTO dto) {
        return ok(file(project(projectId), dto.getCommitOrBranchName(), dto.getPath()));
    }

    /** The folder as the start of the paths under it; "" for the root. */
    private static String prefix(String folder) {
        return folder == null || folder.isEmpty() || folder.equals("/") ? "" : folder.replaceAll("/+$", "") + "/";
    }

    /** The files of the ref under the folder (all of them for an empty one), without the folder. */
    private Map<String, String> under(Project p, String ref, String folder) {
        String prefix = prefix(folder);
        Map<String, String> files = new TreeMap<>();
        commit(p, ref).files.forEach((path, content) -> {
            if (path.startsWith(prefix)) {
                files.put(path.substring(prefix.length()), content);
            }
        });
        return files;
    }

    @GetMapping("/project/filePaths")
    Map<String, Object> filePaths(@RequestParam int projectId, @RequestParam(required = false) String basePath,
                                  @RequestParam String branch) {
        return ok(under(project(projectId), branch, basePath).keySet().stream()
                .map(path -> prefix(basePath) + path).collect(Collectors.toList()));
    }

    @GetMapping("/project/repositoryTree")
    Map<String, Object> tree(@RequestParam int projectId, @RequestParam(required = false) String filePath,
                             @RequestParam String branch) {
        List<TreeItem> items = new ArrayList<>();
        Set<String> names = new TreeSet<>();
        under(project(projectId), branch, filePath).forEach((path, content) -> {
            String name = path.split("/")[0];
            if (names.add(name)) {
                TreeItem item = new TreeItem();
                item.setName(name);
                item.setPath(prefix(filePath) + name);
                item.setType(name.equals(path) ? TreeItem.Type.BLOB : TreeItem.Type.TREE);
                item.setMode(name.equals(path) ? "100644" : "040000");
                items.add(item);
            }
        });
        return ok(items);
    }

    // history

    private List<CommitVO> history(Project p, String ref) {
        List<CommitVO> list = new ArrayList<>();
        for (Commit c = commit(p, ref); c != null; c = c.parentIds.isEmpty() ? null : commits.get(c.parentIds.get(0))) {
            list.add(commitVO(c));
        }
        return list;
    }

    @GetMapping("/project/{projectId}/commit/{ref}")
    Map<String, Object> commitsOf(@PathVariable int projectId, @PathVariable String ref) {
        return ok(history(project(projectId), ref));
    }

    @GetMapping("/project/{projectId}/branch-commit/{branch}")
    Map<String, Object> commitsOfBranch(@PathVariable int projectId, @PathVariable String branch) {
        Project p = project(projectId);
        return ok(history(p, found(p.branches.containsKey(branch) ? branch : null, "branch " + branch)));
    }

    @GetMapping("/project/{projectId}/commitInfo/{hash}")
    Map<String, Object> commitInfo(@PathVariable int projectId, @PathVariable String hash) {
        return ok(commitVO(commit(project(projectId), hash)));
    }

    @GetMapping("/project/{projectId}/branches")
    Map<String, Object> branches(@PathVariable int projectId) {
        Project p = project(projectId);
        String defaultBranch = p.branches.keySet().stream().findFirst().orElse(null);
        // A branch counts as merged in this stub when its files equal the default branch's, unlike
        // GitLab, where merged means the branch head is reachable from the default branch.
        return ok(p.branches.keySet().stream().map(name -> BranchVO.builder().name(name)
                .commit(commitVO(commit(p, name))).isProtected(name.equals(defaultBranch))
                .developersCanMerge(true).developersCanPush(true)
                .merged(!name.equals(defaultBranch) && commit(p, name).files.equals(commit(p, defaultBranch).files))
                .build()).collect(Collectors.toList()));
    }

    @GetMapping("/project/compare")
    Map<String, Object> compare(@RequestParam int projectId, @RequestParam String fromBash, @RequestParam String toBash) {
        Project p = project(projectId);
        Map<String, String> from = commit(p, fromBash).files;
        Map<String, String> to = commit(p, toBash).files;
        Set<String> paths = new TreeSet<>(from.keySet());
        paths.addAll(to.keySet());
        Set<DiffVO> diffs = new LinkedHashSet<>();
        for (String path : paths) {
            String before = from.get(path);
            String after = to.get(path);
            if (!Objects.equals(before, after)) {
                // Every old line is listed as removed and every new line as added, with no context
                // or hunk headers, unlike GitLab's compare, which gives unified diffs with @@
                // hunks.
                StringBuilder diff = new StringBuilder();
                if (before != null) {
                    before.lines().forEach(line -> diff.append('-').append(line).append('\n'));
                }
                if (after != null) {
                    after.lines().forEach(line -> diff.append('+').append(line).append('\n'));
                }
                diffs.add(DiffVO.builder().a_mode(before == null ? "0" : "100644").b_mode(after == null ? "0" : "100644")
                        .newFile(before == null).deletedFile(after == null).diff(diff.toString())
                        .oldPath(path).newPath(path).build());
            }
        }
        return ok(diffs);
    }

    @GetMapping("/project/mergeBranch")
    Map<String, Object> merge(@RequestParam int projectId, @RequestParam String sourceBranch,
                              @RequestParam String targetBranch, @RequestParam String title,
                              @RequestParam(required = false) String description, @RequestParam int reviewId) {
        Project p = project(projectId);
        Commit source = commit(p, sourceBranch);
        Commit c = new Commit();
        c.parentIds.add(commit(p, targetBranch).id);
        c.parentIds.add(source.id);
        // The merge commit takes only the source branch's files, unlike a Git merge, which also
        // keeps changes made on the target branch since the two split.
        c.files.putAll(source.files);
        c.message = "Merge branch '" + sourceBranch + "' into '" + targetBranch + "'\n\n" + title;
        save(p, targetBranch, c);
        MergeRequest request = new MergeRequest();
        request.setId(ids.incrementAndGet());
        request.setIid(request.getId());
        request.setProjectId(p.id);
        request.setTitle(title);
        request.setDescription(description);
        request.setSourceBranch(sourceBranch);
        request.setTargetBranch(targetBranch);
        request.setSha(source.id);
        request.setMergeCommitSha(c.id);
        request.setState("merged");
        return ok(request);
    }
}
