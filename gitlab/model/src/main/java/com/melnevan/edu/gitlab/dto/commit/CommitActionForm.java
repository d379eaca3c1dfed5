package com.melnevan.edu.gitlab.dto.commit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One action of a commit. The client maps action and encoding to gitlab4j's CommitAction.Action
 * and CommitAction.Encoding by constant name.
 */
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class CommitActionForm {
    private Action action;
    private Encoding encoding;
    private String filepath;
    private String content;

    public enum Action {
        CREATE, DELETE, MOVE, UPDATE, CHMOD
    }

    public enum Encoding {
        BASE64, TEXT
    }
}
