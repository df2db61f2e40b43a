/*
 * Holds a single Boolean preference about showing a quick-upload middle-category dialog again,
 * which fillNonNullFields defaults to true; the constructor and BasicDefaultConfig both call it.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;
import lombok.NonNull;

@Data
public class DialogCheckboxConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    @NonNull
    private Boolean isQuickUploadMiddleCategoryDialogShowAgain;

    public DialogCheckboxConfig() {
        fillNonNullFields();
    }

    public void fillNonNullFields() {
        setIsQuickUploadMiddleCategoryDialogShowAgain(nvl(isQuickUploadMiddleCategoryDialogShowAgain, Boolean.TRUE));
    }
}
