/*
 * Forwards user, group, project, commit and repository operations to a remote HTTP service and
 * maps its JSON replies back into DTO, VO and gitlab4j model objects. Every public method follows
 * the same path. It builds an OkHttp request against host plus an /api path and attaches the
 * stored token as the Authorization header. Arguments go into the path, the query string, or a
 * JSON body serialized from a builder DTO. The request runs synchronously and its response goes to
 * processResponse, which checks the HTTP status, unwraps the {err, msg, res} envelope and converts
 * res with the caller's TypeReference. The OkHttpClient, host and token are set once in the
 * constructor and shared by all calls, while each call makes its own ObjectMapper.
 */
package com.melnevan.edu.gitlab;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevan.edu.gitlab.dto.ChangePasswordDTO;
import com.melnevan.edu.gitlab.dto.ChangeUserNameDTO;
import com.melnevan.edu.gitlab.dto.GitlabUserDTO;
import com.melnevan.edu.gitlab.dto.GroupForkDTO;
import com.melnevan.edu.gitlab.dto.ProjectFileDTO;
import com.melnevan.edu.gitlab.dto.ProjectRawFileDTO;
import com.melnevan.edu.gitlab.dto.UpdateMemberDTO;
import com.melnevan.edu.gitlab.dto.UserForkDTO;
import com.melnevan.edu.gitlab.dto.WebHookDTO;
import com.melnevan.edu.gitlab.dto.commit.CommitActionForm;
import com.melnevan.edu.gitlab.dto.commit.CommitDTO;
import com.melnevan.edu.gitlab.dto.member.AccessLevelForm;
import com.melnevan.edu.gitlab.dto.member.GroupMemberDTO;
import com.melnevan.edu.gitlab.dto.project.ProjectDTO;
import com.melnevan.edu.gitlab.dto.project.VisibilityForm;
import com.melnevan.edu.gitlab.vo.BranchVO;
import com.melnevan.edu.gitlab.vo.DiffVO;
import com.melnevan.edu.gitlab.vo.GitlabGroup;
import com.melnevan.edu.gitlab.vo.GitlabUserVO;
import com.melnevan.edu.gitlab.vo.ProjectVO;
import com.melnevan.edu.gitlab.vo.VisibilityVO;
import com.melnevan.edu.gitlab.vo.commit.CommitVO;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.AccessLevel;
import org.gitlab4j.api.models.CommitAction;
import org.gitlab4j.api.models.MergeRequest;
import org.gitlab4j.api.models.TreeItem;
import org.gitlab4j.api.models.User;
import org.gitlab4j.api.models.Visibility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeecoderGitlabClient implements SeecoderGitlabApi {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * One OkHttpClient is reused for every request, so all methods share its connection pool and
     * the timeouts set in the constructor.
     */
    private OkHttpClient client;
    private String host;
    /**
     * Sent verbatim as the Authorization header value on each request; no scheme prefix such as
     * Bearer is added here, so the caller must pass the full header value the service expects.
     */
    private String token;

    /**
     * Stores the connection settings and builds the shared client with 60-second connect, write
     * and read timeouts; nothing is contacted until a method runs.
     */
    public SeecoderGitlabClient(String host, String token) {
        this.token = token;
        this.host = host;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) //启动重试
                .build();
    }
    /**
     * Shared reply handling for every endpoint. The service wraps results as {err, msg, res}: the
     * HTTP status is checked first, then err, and only then is res converted to the requested
     * type. IOExceptions from reading or parsing are logged here and rethrown as IO_ERROR. The
     * response is closed on every path, so its connection goes back to the pool.
     */
    private <T> T processResponse(ObjectMapper objectMapper, Response response, TypeReference<T> typeReference) throws SeecoderGitlabException {
        // Closing the response in try-with-resources releases the connection even when validation
        // or parsing throws partway through.
        try (response) {
            validateResponseStatus(response);
            // The whole body is read into memory as one string; a response body can be consumed
            // only once, so all later parsing works from this copy.
            String body = response.body().string();
            JsonNode node = objectMapper.readTree(body);
            // err must be present and numeric: asText turns both the number 0 and the text "0"
            // into "0" before parsing. A missing or non-numeric err raises a runtime exception
            // that the IOException catch below does not turn into a SeecoderGitlabException.
            Integer err = Integer.parseInt(node.get("err").asText());

            // Any non-zero err becomes an exception with code "100" carrying the service's msg
            // text, and res is not looked at; e.g. {"err":1,"msg":"exists"} throws with message
            // exists.
            if (err != 0) {
                String msg = node.get("msg").asText();
                throw new SeecoderGitlabException("100",msg);
            }

            // A null TypeReference skips the result and returns null right after the err check;
            // each caller in this class passes a TypeReference.
            if (typeReference == null) {
                return null;
            }
            // Only an absent res field counts as not found; an explicit "res": null is a NullNode
            // rather than Java null, so it passes this check and is handed on to readValue.
            if (node.get("res") == null) {
                throw SeecoderGitlabException.NOT_FOUND_ERROR;
            }
            // traverse() streams only the res subtree, so the envelope fields never reach the
            // target type; e.g. {"err":0,"msg":"","res":true} with TypeReference<Boolean> yields
            // Boolean.TRUE.
            return objectMapper.readValue(node.get("res").traverse(), typeReference);
        } catch (IOException e) {
            // JsonProcessingException is an IOException, so malformed JSON or a res that does not
            // fit the target type also lands here and surfaces as IO_ERROR, not JSON_ERROR.
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Only 200 counts as success. Other 2xx codes such as 201 or 204 fall into UNKNOWN_ERROR like
     * any unexpected status. The body is never read when the status is not 200, only closed.
     */
    private void validateResponseStatus(Response response) throws SeecoderGitlabException {
        // Only 403 maps to the authorization error; a 401 falls through to UNKNOWN_ERROR below.
        if (response.code() == 403) {
            throw SeecoderGitlabException.UNAHTORIZATION_ERROR;
        }
        if (response.code() == 500) {
            throw SeecoderGitlabException.INTERNAL_SERVER_ERROR;
        }
        // Any status other than 200, 403 and 500 ends here, e.g. a 404 for a path the service does
        // not serve.
        if (response.code() != 200) {
            throw SeecoderGitlabException.UNKNOWN_ERROR;
        }
    }

    /**
     * Creates a user from the four values sent as one JSON object in a POST to /api/user/, keeping
     * the trailing slash, and reads the created user from res as a GitlabUserVO.
     */
    @Override
    public GitlabUserVO createGitlabUser(int userId, String username, String password, String email) throws SeecoderGitlabException {
        try {
            // A new ObjectMapper is made per call; the same instance writes the request body and
            // later reads the reply inside processResponse.
            ObjectMapper objectMapper = new ObjectMapper();
            // The header is added before the URL is known; Request.Builder only needs a URL by the
            // time build() runs, which the next step supplies.
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            GitlabUserDTO gitlabUserDTO = GitlabUserDTO.builder()
                    .userId(userId)
                    .email(email)
                    .password(password)
                    .username(username)
                    .build();
            // RequestBody.create encodes the JSON string with the charset named in the media type,
            // here UTF-8, so non-ASCII names and passwords reach the service intact.
            builder = builder.url(host + "/api/user/")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(gitlabUserDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            // execute blocks the calling thread until a reply arrives or a 60-second timeout
            // fires; network failures surface as IOException and end as IO_ERROR below.
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<GitlabUserVO>() {
            });
        } catch (JsonProcessingException e) {
            // Reached when the DTO cannot be serialized; JSON errors while reading the reply are
            // already converted inside processResponse.
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Sends the new password together with the user id; res must be a JSON boolean, which is
     * unboxed to the primitive return value.
     */
    @Override
    public boolean changePassword(int userId, String password) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            ChangePasswordDTO changePasswordDTO = ChangePasswordDTO.builder()
                    .password(password)
                    .userId(userId)
                    .build();
            builder = builder.url(host + "/api/user/changePassword")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(changePasswordDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Like changePassword, but posts the new username together with a password in one body to
     * /api/user/changeUserName.
     */
    @Override
    public boolean changeUserName(int userId, String password, String username) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            ChangeUserNameDTO changeUserNameDTO = ChangeUserNameDTO.builder()
                    .userId(userId)
                    .username(username)
                    .password(password)
                    .build();
            builder = builder.url(host + "/api/user/changeUserName")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(changeUserNameDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Issues a DELETE with the user id in the path and no body; the boolean in res is returned.
     */
    @Override
    public boolean deleteUser(int userId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/user/" + userId)
                    .delete();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * GET with the user id as a path segment followed by /email; res must be a JSON string and is
     * returned as it arrives.
     */
    @Override
    public String getUserEmail(int userId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/user/" + userId + "/email")
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<String>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * The result is mapped onto gitlab4j's User model, so res must fit that model; the name goes
     * into the query string without URLEncoder, so callers pass names whose characters are valid
     * in a URL query.
     */
    @Override
    public User getUserByUserName(String userName) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/user/getByUserName?userName=" + userName)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<User>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Same lookup through the getByUserNameNew endpoint, but res is read into GitlabUserVO instead
     * of the gitlab4j User; the name is likewise appended without encoding.
     */
    @Override
    public GitlabUserVO getUserByUserNameNew(String userName) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/user/getByUserNameNew?userName=" + userName)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<GitlabUserVO>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * The body is the group name serialized as a bare JSON string, not an object: groupName team1
     * is sent as "team1" including the quotes; res is read as a GitlabGroup.
     */
    @Override
    public GitlabGroup createGroup(String groupName) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/group")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(groupName)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<GitlabGroup>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Translates the form's numeric value to a gitlab4j AccessLevel before building the DTO, so
     * the service receives the level in the form that enum serializes to.
     */
    @Override
    public boolean addMember(int groupId, int userId, AccessLevelForm accessLevelForm)
            throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // forValue maps the form's integer onto the gitlab4j level with that value, e.g. 30 to
            // DEVELOPER in GitLab's access-level numbering.
            AccessLevel accessLevel = AccessLevel.forValue(accessLevelForm.value);
            GroupMemberDTO groupMemberDTO = GroupMemberDTO.builder()
                    .accessLevel(accessLevel)
                    .userId(userId)
                    .groupId(groupId)
                    .build();
            builder = builder.url(host + "/api/group/addMember")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(groupMemberDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Posts name and visibility to /api/project/ without any user id; createPrivateProject below
     * differs only in adding userId and using the private endpoint.
     */
    @Override
    public ProjectVO createProject(String projectName, VisibilityForm visibilityForm)
            throws SeecoderGitlabException {

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // valueOf needs the form's toString to equal a Visibility constant name exactly, such
            // as PRIVATE; any other text throws IllegalArgumentException, which neither catch
            // below handles.
            Visibility visibility = Visibility.valueOf(visibilityForm.toString());
            ProjectDTO projectDTO = ProjectDTO.builder()
                    .projectName(projectName)
                    .visibility(visibility)
                    .build();
            builder = builder.url(host + "/api/project/")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(projectDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<ProjectVO>() {
            });

        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * userId is a boxed Integer, so null is accepted here and passed into the DTO as null; the
     * visibility mapping works as in createProject.
     */
    @Override
    public ProjectVO createPrivateProject(String projectName, VisibilityForm visibilityForm, Integer userId)
            throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            Visibility visibility = Visibility.valueOf(visibilityForm.toString());
            ProjectDTO projectDTO = ProjectDTO.builder()
                    .projectName(projectName)
                    .visibility(visibility)
                    .userId(userId)
                    .build();
            builder = builder.url(host + "/api/project/private")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(projectDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<ProjectVO>() {
            });

        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * DELETE with the project id in the path and no body; the boolean in res is returned.
     */
    @Override
    public boolean deleteProject(int projectId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/" + projectId)
                    .delete();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Posts the project id and user id to /api/project/userFork and returns the Integer read from
     * res.
     */
    @Override
    public Integer forkProject(int projectId, int userId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            UserForkDTO userForkDTO = UserForkDTO.builder()
                    .projectId(projectId)
                    .userId(userId)
                    .build();
            builder = builder.url(host + "/api/project/userFork")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(userForkDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Integer>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Group counterpart of forkProject: the DTO carries a group id instead of a user id and goes
     * to groupFork; res is again read as an Integer.
     */
    @Override
    public Integer forkGroupProject(int projectId, int groupId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            GroupForkDTO groupForkDTO = GroupForkDTO.builder()
                    .projectId(projectId)
                    .groupId(groupId)
                    .build();
            builder = builder.url(host + "/api/project/groupFork")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(groupForkDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Integer>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    @Override
    public Set<DiffVO> compare(int projectId, String from, String to) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // Both refs are URL-encoded into the query string.
            builder = builder.url(host + "/api/project/compare?projectId=" + projectId
                    + "&fromBash=" + URLEncoder.encode(from, "UTF-8") + "&toBash=" + URLEncoder.encode(to, "UTF-8"))
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Set<DiffVO>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Posts the target url and the three event flags in one WebHookDTO for the given project; the
     * flags are passed through independently and the boolean in res is returned.
     */
    @Override
    public boolean addWebHook(int projectId, String url,
                              boolean doPushEvents, boolean doIssueEvents, boolean doMergeRequestsEvents)
            throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            WebHookDTO webHookDTO = WebHookDTO.builder()
                    .projectId(projectId)
                    .url(url)
                    .doIssueEvents(doIssueEvents)
                    .doPushEvents(doPushEvents)
                    .doMergeRequestsEvents(doMergeRequestsEvents)
                    .build();
            builder = builder.url(host + "/api/project/webhook")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(webHookDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * The body is the bare project id as a JSON number, e.g. 42 is sent as 42 with no wrapping
     * object, unlike most POSTs in this class.
     */
    @Override
    public boolean archiveProject(int projectId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/archive")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(projectId)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * projectId goes into the path while branch and path travel in the JSON body, so neither needs
     * URL encoding; res is read as a String.
     */
    @Override
    public String getProjectFile(int projectId, String branch, String path) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            ProjectFileDTO projectFileDTO = ProjectFileDTO.builder()
                    .path(path)
                    .branch(branch)
                    .build();
            builder = builder.url(host + "/api/project/" + projectId + "/getFile")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(projectFileDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<String>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }


    /**
     * Same shape as getProjectFile on the getRawFile endpoint; the ref field carries either a
     * commit or a branch name, and res is read as a String.
     */
    @Override
    public String getProjectRawFile(int projectId, String commitOrBranchName, String path) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            ProjectRawFileDTO projectFileDTO = ProjectRawFileDTO.builder()
                    .commitOrBranchName(commitOrBranchName)
                    .path(path)
                    .build();
            builder = builder.url(host + "/api/project/" + projectId + "/getRawFile")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(projectFileDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<String>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Converts each form action into a gitlab4j CommitAction, then posts them with branch, message
     * and author details in one CommitDTO; res is read as a CommitVO.
     */
    @Override
    public CommitVO createCommit(int projectId, String branch, String commitMessage,
                                 String email, String username, List<CommitActionForm> actions)
            throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // Each form's action and encoding are matched to gitlab4j enums by constant name, so
            // their toString must equal names such as CREATE or BASE64. A null list, action or
            // encoding throws before any request is sent, while an empty list is sent as an empty
            // actions array.
            List<CommitAction> actionList = actions.stream().map(action -> {
                return new CommitAction()
                        .withAction(Enum.valueOf(CommitAction.Action.class, action.getAction().toString()))
                        .withEncoding(Enum.valueOf(CommitAction.Encoding.class, action.getEncoding().toString()))
                        .withFilePath(action.getFilepath())
                        .withContent(action.getContent());
            }).collect(Collectors.toList());
            CommitDTO commitDTO = CommitDTO.builder()
                    .branch(branch)
                    .commitMessage(commitMessage)
                    .email(email)
                    .username(username)
                    .actions(actionList)
                    .build();
            builder = builder.url(host + "/api/project/" + projectId + "/commit")
                    .post(RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(commitDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<CommitVO>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * The hash is appended to the path without encoding; res is read as a list of CommitVO.
     */
    @Override
    public List<CommitVO> getAllCommitMessage(int projectId, String commitHash) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/" + projectId + "/commit/" + commitHash)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<CommitVO>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Unlike the hash-based endpoints, the branch name is encoded before it joins the path; res is
     * read as a list of CommitVO.
     */
    @Override
    public List<CommitVO> getCommitsByBranch(int projectId, String branchName) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // 分支名作为路径的一部分，需要先进行 URL 编码
            String branchNameEncode = URLEncoder.encode(branchName, "UTF-8");
            // URLEncoder turns a slash into %2F, so a branch such as feature/login stays one path
            // segment, feature%2Flogin.
            builder = builder.url(host + "/api/project/" + projectId + "/branch-commit/" + branchNameEncode)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<CommitVO>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * The hash joins the path as given; res holds a single CommitVO rather than a list.
     */
    @Override
    public CommitVO getCommitByHash(int projectId, String hash) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/" + projectId + "/commitInfo/" + hash)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<CommitVO>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * GET with only the project id in the path; res is read as a list of BranchVO.
     */
    @Override
    public List<BranchVO> getProjectBranches(int projectId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/" + projectId + "/branches")
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<BranchVO>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Project counterpart of addMember: the same AccessLevel mapping, but the DTO carries
     * projectId and the request goes to /api/project/updateMember.
     */
    @Override
    public boolean addAuthorization(int projectId, int userId, AccessLevelForm accessLevelForm)
            throws GitLabApiException, SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            AccessLevel accessLevel = AccessLevel.forValue(accessLevelForm.value);
            UpdateMemberDTO updateMemberDTO = UpdateMemberDTO.builder()
                    .accessLevel(accessLevel)
                    .userId(userId)
                    .projectId(projectId)
                    .build();
            builder = builder.url(host + "/api/project/updateMember")
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(updateMemberDTO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<Boolean>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * GET with the user id as the last path segment; res is read as a list of ProjectVO.
     */
    @Override
    public List<ProjectVO> getAllProjectsByUserId(int userId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/allProjects/" + userId)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<ProjectVO>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * res must be a JSON array of integers and is returned as List<Integer>.
     */
    @Override
    public List<Integer> getJoinedUserByProject(int projectId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/projectMembers/" + projectId)
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<Integer>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * basePath and branch are both passed through URLEncoder, which throws on null, so neither may
     * be null; res is read as a list of path strings.
     */
    @Override
    public List<String> getFilePaths(int projectId, String basePath, String branch) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // %d requires an int, so projectId cannot be null here. The string values are
            // URL-encoded.
            builder = builder.url(host + String.format("/api/project/filePaths?projectId=%d&&basePath=%s&&branch=%s", projectId,
                    URLEncoder.encode(basePath, "UTF-8"), URLEncoder.encode(branch, "UTF-8")))
                    .get();
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<String>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsString error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * No method is set on the builder, so OkHttp sends a GET. filePath and branch are URL-encoded
     * and must be non-null, and each item in res is mapped onto gitlab4j's TreeItem.
     */
    @Override
    public List<TreeItem> getRepositoryTree(int projectId, String filePath, String branch) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // String.format writes projectId as plain decimal through %d, and the two encoded
            // strings are placed in the query in the order given.
            builder = builder.url(host + String.format("/api/project/repositoryTree?projectId=%d&&filePath=%s&&branch=%s", projectId,
                    URLEncoder.encode(filePath, "UTF-8"), URLEncoder.encode(branch, "UTF-8")));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<List<TreeItem>>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsTreeItem error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * The result is read into gitlab4j's MergeRequest; sourceBranch, targetBranch, title and
     * description must all be non-null because each goes through URLEncoder.
     */
    @Override
    public MergeRequest mergeBranch(int projectId, String sourceBranch, String targetBranch, String title, String description, int reviewId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // No method is set, so this is sent as a GET. All six values travel in the query
            // string, the texts URL-encoded.
            builder = builder.url(host + String.format("/api/project/mergeBranch?projectId=%d&&sourceBranch=%s&&targetBranch=%s&&title=%s&&description=%s&&reviewId=%d",
                    projectId, URLEncoder.encode(sourceBranch, "UTF-8"), URLEncoder.encode(targetBranch, "UTF-8"),
                    URLEncoder.encode(title, "UTF-8"), URLEncoder.encode(description, "UTF-8"), reviewId));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<MergeRequest>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsTreeItem error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }
    /**
     * GET by default with projectId in the query string; res is read as a VisibilityVO.
     */
    @Override
    public VisibilityVO getProjectVisibility(int projectId) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            // Only the project id is sent, formatted as a decimal by %d, so no encoding step is
            // needed.
            builder = builder.url(host + String.format("/api/project/visibility?projectId=%d", projectId));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<VisibilityVO>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsTreeItem error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }

    /**
     * Sends the whole VisibilityVO as the body of a PUT and returns the VisibilityVO read from
     * res, a separate object from the argument.
     */
    @Override
    public VisibilityVO setProjectVisibility(VisibilityVO visibilityVO) throws SeecoderGitlabException {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Request.Builder builder = new Request.Builder().addHeader("Authorization", token);
            builder = builder.url(host + "/api/project/visibility")
                    .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objectMapper.writeValueAsString(visibilityVO)));
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            return processResponse(objectMapper, response, new TypeReference<VisibilityVO>() {
            });
        } catch (JsonProcessingException e) {
            logger.error("JSON writeValueAsTreeItem error", e);
            throw SeecoderGitlabException.JSON_ERROR;
        } catch (IOException e) {
            logger.error("IOException", e);
            throw SeecoderGitlabException.IO_ERROR;
        }
    }
}
