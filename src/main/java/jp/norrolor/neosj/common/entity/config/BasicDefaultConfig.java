/*
 * Holds the application's default settings as one object graph of ten sub-config objects, stored
 * with Java serialization as basicConfig.dat in the directory given by AppDataInfo. load reads
 * that file when it exists and otherwise builds a fresh instance. Both the constructor and load
 * run fillNonNullFields before the object reaches a caller. saveToFile writes the whole graph
 * back, so every sub-config must itself be serializable. I/O and class-resolution failures are
 * rethrown as the unchecked NeosRuntimeException.
 */
package jp.norrolor.neosj.common.entity.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;

@Data
public class BasicDefaultConfig implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Only a file name; getFile resolves it against the app data directory each time it is called.
     */
    private static final String DAT_FILENAME = "basicConfig.dat";

    private BasicConfig basicConfig;
    private SnaSeriesConfig snaSeriesConfig;
    private OmakaseConfig omakaseConfig;
    private ShomeiConfig shomeiConfig;
    private GroupPhotoConfig groupPhotoConfig;
    private DigicamePrintConfig digicamePrintConfig;
    private SyasyokuConfig syasyokuConfig;
    private SubEventConfig subEventConfig;
    private TrimmingConfig trimmingConfig;
    private DialogCheckboxConfig dialogCheckboxConfig;

    /**
     * Deserialization does not run this constructor, which is why load calls fillNonNullFields
     * itself.
     */
    public BasicDefaultConfig() {
        fillNonNullFields();
    }

    /**
     * First passes each sub-config to nvlGet with a supplier of a freshly constructed default,
     * then lets every sub-config fill its own fields; the second block calls methods on the
     * fields, so it must stay after the first.
     */
    public void fillNonNullFields() {
        basicConfig = nvlGet(basicConfig, () -> new BasicConfig());
        snaSeriesConfig = nvlGet(snaSeriesConfig, () -> new SnaSeriesConfig());
        omakaseConfig = nvlGet(omakaseConfig, () -> new OmakaseConfig());
        shomeiConfig = nvlGet(shomeiConfig, () -> new ShomeiConfig());
        groupPhotoConfig = nvlGet(groupPhotoConfig, () -> new GroupPhotoConfig());
        digicamePrintConfig = nvlGet(digicamePrintConfig, () -> new DigicamePrintConfig());
        syasyokuConfig = nvlGet(syasyokuConfig, () -> new SyasyokuConfig());
        subEventConfig = nvlGet(subEventConfig, () -> new SubEventConfig());
        trimmingConfig = nvlGet(trimmingConfig, () -> new TrimmingConfig());
        dialogCheckboxConfig = nvlGet(dialogCheckboxConfig, () -> new DialogCheckboxConfig());

        basicConfig.fillNonNullFields();
        snaSeriesConfig.fillNonNullFields();
        omakaseConfig.fillNonNullFields();
        shomeiConfig.fillNonNullFields();
        groupPhotoConfig.fillNonNullFields();
        digicamePrintConfig.fillNonNullFields();
        syasyokuConfig.fillNonNullFields();
        subEventConfig.fillNonNullFields();
        trimmingConfig.fillNonNullFields();
        dialogCheckboxConfig.fillNonNullFields();
    }

    public void saveToFile() {
        // Writes this object and everything it references; try-with-resources closes the object
        // stream, and with it the file stream, on success or failure.
        try (final var oos = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            oos.writeObject(this);
        } catch (IOException e) {
            throw new NeosRuntimeException("基本設定情報の保存に失敗しました。", e);
        }
    }

    public static BasicDefaultConfig load() {
        if (getFile().exists()) {
            try (final var ois = new ObjectInputStream(new FileInputStream(getFile()))) {
                final var result = (BasicDefaultConfig) ois.readObject();
                // Fields absent from the stored stream come back null after deserialization, so
                // they are filled here before the object is returned.
                result.fillNonNullFields();
                return result;
            } catch (IOException | ClassNotFoundException e) {
                throw new NeosRuntimeException("基本設定情報の読み込みに失敗しました。", e);
            }
        } else {
            return new BasicDefaultConfig();
        }
    }

    private static File getFile() {
        // AppDataInfo.load() runs on every call, so load() resolves the directory twice: once for
        // the exists check and once to open the file.
        return new File(AppDataInfo.load().getAppDataDir(), DAT_FILENAME);
    }

    public static boolean exists() {
        return getFile().exists();
    }
}
