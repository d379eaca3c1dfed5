/*
 * One file's change within a diff: old and new paths and modes, diff text, and new, deleted or
 * renamed flags.
 */
package com.melnevan.edu.gitlab.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DiffVO {
    /**
     * Snake_case names yield Lombok accessors getA_mode and getB_mode.
     */
    private String a_mode;
    private String b_mode;
    private boolean deletedFile;
    private String diff;
    private boolean newFile;
    private String newPath;
    private String oldPath;
    private boolean renamedFile;
}
