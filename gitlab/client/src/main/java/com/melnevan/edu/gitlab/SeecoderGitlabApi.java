package com.melnevan.edu.gitlab;

import com.melnevan.edu.gitlab.dto.commit.CommitActionForm;
import com.melnevan.edu.gitlab.dto.member.AccessLevelForm;
import com.melnevan.edu.gitlab.dto.project.VisibilityForm;
import com.melnevan.edu.gitlab.vo.BranchVO;
import com.melnevan.edu.gitlab.vo.DiffVO;
import com.melnevan.edu.gitlab.vo.GitlabGroup;
import com.melnevan.edu.gitlab.vo.GitlabUserVO;
import com.melnevan.edu.gitlab.vo.ProjectVO;
import com.melnevan.edu.gitlab.vo.VisibilityVO;
import com.melnevan.edu.gitlab.vo.commit.CommitVO;

import java.util.List;
import java.util.Set;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.MergeRequest;
import org.gitlab4j.api.models.TreeItem;
import org.gitlab4j.api.models.User;

/**
 * Contract for GitLab operations keyed by numeric user, project and namespace ids. Every method
 * declares SeecoderGitlabException, and addAuthorization also declares the gitlab4j
 * GitLabApiException, so its callers must handle both. Some methods return gitlab4j models (User,
 * MergeRequest, TreeItem) rather than this package's VO types, so those callers depend on the
 * library's classes directly. The two username lookups differ only in their return type:
 * getUserByUserName gives the gitlab4j User and getUserByUserNameNew gives a GitlabUserVO.
 * createProject and createPrivateProject both take the visibility as a VisibilityForm argument, so
 * that argument, not the method name, decides the project's visibility. createPrivateProject also
 * takes a boxed Integer group id. forkProject and forkGroupProject return a boxed Integer.
 */
public interface SeecoderGitlabApi {

    /**
     * 创建GitLab用户
     *
     * @param userId
     * @param username 用户名
     * @param password 密码
     * @param email    邮箱
     * @return
     * @throws SeecoderGitlabException
     */
    GitlabUserVO createGitlabUser(int userId, String username, String password, String email) throws SeecoderGitlabException;

    /**
     * 修改GitLab用户密码
     *
     * @param userId
     * @param password 新密码
     * @return
     * @throws SeecoderGitlabException
     */
    boolean changePassword(int userId, String password) throws SeecoderGitlabException;

    /**
     * 修改用户名
     *
     * @param userId
     * @param password
     * @param username 新用户名
     * @return
     * @throws SeecoderGitlabException
     */
    boolean changeUserName(int userId, String password, String username) throws SeecoderGitlabException;

    /**
     * 删除GitLab用户
     *
     * @param userId
     * @return
     * @throws SeecoderGitlabException
     */
    boolean deleteUser(int userId) throws SeecoderGitlabException;

    /**
     * 拿到GitLab用户的email
     * @param userId
     * @return
     */
    String getUserEmail(int userId) throws SeecoderGitlabException;

    /**
     * 根据用户名获取用户信息
     * @param userName 用户名
     * @return
     * @throws SeecoderGitlabException
     */
    User getUserByUserName(String userName) throws SeecoderGitlabException;


    /**
     * 根据用户名获取用户信息
     * @param userName 用户名
     * @return
     * @throws SeecoderGitlabException
     */
    GitlabUserVO getUserByUserNameNew(String userName) throws SeecoderGitlabException;

    /**
     * 创建组
     *
     * @param groupName 组名
     * @return
     * @throws SeecoderGitlabException
     */
    GitlabGroup createGroup(String groupName) throws SeecoderGitlabException;

    /**
     * 添加项目协作者
     *
     * @param groupId
     * @param userId
     * @param accessLevel
     * @return
     * @throws SeecoderGitlabException
     */
    boolean addMember(int groupId, int userId, AccessLevelForm accessLevel) throws SeecoderGitlabException;

    /**
     * 创建项目
     *
     * @param projectName
     * @param accessLevel 项目可见范围
     * @return
     * @throws SeecoderGitlabException
     */
     ProjectVO createProject(String projectName, VisibilityForm accessLevel) throws SeecoderGitlabException;

    /**
     * 在指定组创建项目
     *
     * @param projectName
     * @param accessLevel 项目可见范围
     * @param groupId
     * @return
     * @throws SeecoderGitlabException
     */
    ProjectVO createPrivateProject(String projectName, VisibilityForm accessLevel, Integer groupId) throws SeecoderGitlabException;

    /**
     * 删除项目
     *
     * @param projectId
     * @return
     * @throws SeecoderGitlabException
     */
    boolean deleteProject(int projectId) throws SeecoderGitlabException;

    /**
     * 将项目fork到用户名下
     *
     * @param projectId
     * @param namespaceId
     * @return
     * @throws SeecoderGitlabException
     */
    Integer forkProject(int projectId, int namespaceId) throws SeecoderGitlabException;


    /**
     * 将项目fork到项目组下
     *
     * @param projectId
     * @param namespaceId
     * @return
     * @throws SeecoderGitlabException
     */
    Integer forkGroupProject(int projectId, int namespaceId) throws SeecoderGitlabException;


    /**
     * 获取项目同步更改
     *
     * @param projectId
     * @param from
     * @param to
     * @return
     * @throws SeecoderGitlabException
     */
    Set<DiffVO> compare(int projectId, String from, String to) throws SeecoderGitlabException;

    /**
     * 添加WebHook
     *
     * @param projectId
     * @param url
     * @param doPushEvents
     * @param doIssueEvents
     * @param doMergeRequestsEvents
     * @return
     * @throws SeecoderGitlabException
     */
    boolean addWebHook(int projectId, String url, boolean doPushEvents, boolean doIssueEvents, boolean doMergeRequestsEvents) throws SeecoderGitlabException;

    /**
     * 归档一个Project
     *
     * @param projectId
     * @return
     * @throws SeecoderGitlabException
     */
    boolean archiveProject(int projectId) throws SeecoderGitlabException;

    /**
     * 获取某个文件
     *
     * @param projectId
     * @param branch    分支名(eg: master)
     * @param path      文件路径(eg: src/main/resources/test.txt)
     * @return
     * @throws SeecoderGitlabException
     */
    String getProjectFile(int projectId, String branch, String path) throws SeecoderGitlabException;

    /**
     * 获取某个文件(纯文本格式)
     *
     * @param projectId
     * @param commitOrBranchName
     * @param path
     * @return
     * @throws SeecoderGitlabException
     */
    String getProjectRawFile(int projectId, String commitOrBranchName, String path) throws SeecoderGitlabException;

    /**
     * 创建一个commit
     *
     * @param projectId
     * @param branch        分支名
     * @param commitMessage
     * @param email
     * @param username
     * @param actions
     * @return
     * @throws SeecoderGitlabException
     */
    CommitVO createCommit(int projectId, String branch, String commitMessage,
                          String email, String username, List<CommitActionForm> actions) throws SeecoderGitlabException;

    /**
     * 获取CommitMessage
     *
     * @param projectId
     * @return
     * @throws SeecoderGitlabException
     */
    List<CommitVO> getAllCommitMessage(int projectId, String ref) throws SeecoderGitlabException;

    /**
     * 根据分支获取Commit
     *
     * @param projectId
     * @param branch
     * @return
     * @throws SeecoderGitlabException
     */
    List<CommitVO> getCommitsByBranch(int projectId, String branch) throws SeecoderGitlabException;

    /**
     * 根据Hash值获取Commit
     *
     * @param projectId
     * @param hash
     * @return
     * @throws SeecoderGitlabException
     */
    CommitVO getCommitByHash(int projectId, String hash) throws SeecoderGitlabException;

    /**
     * 获取项目所有分支
     *
     * @param projectId
     * @return
     * @throws SeecoderGitlabException
     */
    List<BranchVO> getProjectBranches(int projectId) throws SeecoderGitlabException;

    /**
     * 添加用户为协作者
     *
     * @param projectId
     * @param userId
     * @return
     * @throws GitLabApiException
     */
    boolean addAuthorization(int projectId, int userId, AccessLevelForm role) throws GitLabApiException, SeecoderGitlabException;

    /**
     * 返回该用户有权访问的所有项目列表
     *
     * @param userId
     * @return
     * @throws SeecoderGitlabException
     */
    List<ProjectVO> getAllProjectsByUserId(int userId) throws SeecoderGitlabException;

    /**
     * 返回某项目所有协作者的id
     *
     * @param projectId
     * @return
     * @throws SeecoderGitlabException
     */
    List<Integer> getJoinedUserByProject(int projectId) throws SeecoderGitlabException;

    /**
     * 获取项目中某分支的所有文件路径
     *
     * @param projectId
     * @param basePath
     * @param branch
     * @return
     * @throws SeecoderGitlabException
     */
    List<String> getFilePaths(int projectId, String basePath, String branch) throws SeecoderGitlabException;

    /**
     * 获取某个路径下的所有项目树
     *
     * @param projectId
     * @param path
     * @param branch
     * @return
     * @throws SeecoderGitlabException
     */
    List<TreeItem> getRepositoryTree(int projectId, String path, String branch) throws SeecoderGitlabException;

    /**
     * 合并分支
     *
     * @param projectId
     * @param sourceBranch
     * @param targetBranch
     * @param title
     * @param description
     * @param assigneeId
     * @return
     * @throws SeecoderGitlabException
     */
    MergeRequest mergeBranch(int projectId, String sourceBranch, String targetBranch, String title, String description, int assigneeId) throws SeecoderGitlabException;

    /**
     * 获取项目可见范围
     *
     * @param projectId
     * @return
     * @throws SeecoderGitlabException
     */
    VisibilityVO getProjectVisibility(int projectId) throws SeecoderGitlabException;

    /**
     * 设置项目可见范围
     *
     * @param visibilityVO
     * @return
     * @throws SeecoderGitlabException
     */
    VisibilityVO setProjectVisibility(VisibilityVO visibilityVO) throws SeecoderGitlabException;

}
