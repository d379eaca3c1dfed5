/*
 * Lombok holder for one commit as the client returns it: full and short hash, title, message,
 * author, creation time and parent hashes. The tests read parentIds.get(0) as the branch's
 * previous head.
 */
package com.melnevan.edu.gitlab.vo.commit;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class CommitVO {
    private String id;
    private String shortId;
    private String title;
    private String message;
    private String authorName;
    private String authorEmail;
    private Date createdAt;
    private List<String> parentIds;
}
