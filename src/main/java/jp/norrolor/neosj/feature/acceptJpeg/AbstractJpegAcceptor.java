/*
 * Imports a list of JPEG files one at a time. Each file is checked and, if it passes, handed to a
 * photo entity that the subclass supplies, which copies it, records its size, date and
 * orientation, and makes a thumbnail. One iterator built from the list is shared by hasNext() and
 * acceptNext(), so each file is visited once per instance. Files that pass go to acceptValidFile
 * and failures go to rejectInvalidFile; both update the counters and the shared progress object.
 * Subclasses hook in through getPhotoInfo, the pre- and post-accept hooks and the overridable
 * checks.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.icc.IccDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.Dimension2D;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.exception.JpegTypeException;
import jp.norrolor.neosj.common.util.JpegUtils;

/**
 * JPEG取り込みクラス
 * クライアントはこのクラスを作成しstartメソッドを呼び出す。クライアントは
 * hasNext()で判定し、まだ次のファイルが存在すれば条件が満たされるまでacceptNext()を呼び出す。
 * 取り込み完了後end()メソッドを呼び出す。
 */
public abstract class AbstractJpegAcceptor {

	/**
	 * Single cursor shared by hasNext() and acceptNext(); it is never reset, so an instance walks
	 * its list only once.
	 */
	protected final Iterator<File> targetIterator;
	protected final List<File> targetFileList;
	protected final AcceptProgress progress;
	/**
	 * Counts of files passed to acceptValidFile and rejectInvalidFile; validCount is subtracted
	 * from the progress total in end().
	 */
	protected long validCount;
	protected long invalidCount;


	public AbstractJpegAcceptor(AcceptProgress progress,  List<File> targetFileList) {
		this.progress = progress;
		this.targetFileList = targetFileList;
		this.targetIterator = targetFileList.iterator();
	}


	public void start() {
		// Registers the whole list up front so accepts and rejects are counted against it; call
		// before the first acceptNext().
		progress.addTotal(this.targetFileList.size());
	}

	/**
	 * No-op hook for work over the whole list before the accept loop; subclasses override it.
	 */
	public void preProcess() {
	}

	public void acceptNext() {

		// Throws NoSuchElementException once the list is exhausted, so callers must check
		// hasNext() first.
		File file = targetIterator.next();
		preAccept(file);

		try {

			// Only the Exif reader runs here, feeding size, date and orientation. The file is
			// parsed before its name is checked, so an unparsable file is reported as FORMAT_ERROR
			// whatever its extension.
			Metadata meta = JpegMetadataReader.readMetadata(file, Collections.singletonList(new ExifReader()));


			//ファイルの拡張子検査
			checkExtension(file);

			//読み込み可能な種類のJPEGか検査
			checkRejectFile(file);


			try {

				// The order matters: copy first, then set attributes, then the thumbnail, and
				// count the file valid only after all three succeed. An IOException from any step,
				// including the dimension lookup, lands in the handler below.
				copyFile(file, meta);
				setPhotoInfos(file, meta);
				createThumbnail(file, meta);
				acceptValidFile(file, meta);


			//ストレージ容量不足の場合はFileSystemException
			} catch (IOException e) {
				// Only an exception whose class is exactly FileSystemException maps to STORAGE;
				// subclasses such as NoSuchFileException or AccessDeniedException fall through to
				// COPY.
				if(e instanceof FileSystemException && e.getClass() == FileSystemException.class) {
					rejectInvalidFile(file, "STORAGE", e);
				}else {
					rejectInvalidFile(file, "COPY", e);
				}
			}

		} catch (JpegProcessingException e) {
			//不正なJPEG
			rejectInvalidFile(file, "FORMAT_ERROR", e);

		} catch (IOException e) {
			rejectInvalidFile(file, "IO_ERROR", e);
		} catch (JpegTypeException e) {
			// The exception message (CMYK, GRAY or PROGRESSIVE) becomes the error type, matching
			// keys in getErrorMessage.
			rejectInvalidFile(file, e.getMessage(), e);
		}catch (Throwable t) {
			// Any other failure, Errors included, becomes a rejection, so postAccept still runs
			// and the loop can move on.
			rejectInvalidFile(file, "OTHER", t);
		}

		postAccept(file);
	}


	public boolean hasNext() {
		return targetIterator.hasNext();
	}


	/**
	 * JPEG形式の画像ファイルか拡張子で判定し、異なればJpegProcessingExceptionをスロー
	 */
	protected void checkExtension(File file) throws JpegProcessingException {

		String fileName = file.getName();

		// Matches the suffix alone, case-insensitively, with no dot required: "A.JPG" and "b.jpeg"
		// pass, "c.png" throws.
		if(!fileName.toLowerCase().endsWith("jpeg") && !fileName.toLowerCase().endsWith("jpg"))
			throw new JpegProcessingException("JPEGファイルではありません");
	}


	/**
	 * 以下のJPEGファイルはJpegTypeExceptionをスローする
	 * ・CMYK形式
	 * ・白黒
	 * ・プログレッシブJPEG
	 * @throws JpegProcessingException
	 */
	protected void checkRejectFile(File file) throws JpegProcessingException, JpegTypeException {

		try {
			// Read again with the default readers so that the ICC and JPEG directories are
			// present, which the Exif-only read above does not supply.
			Metadata metadata = JpegMetadataReader.readMetadata(file);


			//不正な画像
			IccDirectory iccDirectory = metadata.getFirstDirectoryOfType(IccDirectory.class);
			// Files with no ICC profile, or whose color space is neither CMYK nor gray, pass this
			// check.
			if(iccDirectory != null) {
				String iccColorSpace = iccDirectory.getDescription(IccDirectory.TAG_COLOR_SPACE);

				if(iccColorSpace != null) {
					switch(iccColorSpace.toLowerCase()) {
					case "cmyk":
						throw new JpegTypeException("CMYK");
					case "gray":
						throw new JpegTypeException("GRAY");
					case "rgb":
						break; //読み込み可能
					default:
						break;
					}
				}
			}


			JpegDirectory jpegDirectory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
			if(jpegDirectory != null) {
				// Files lacking a JPEG directory or a compression type pass; only type 2 is
				// rejected.
				Integer jpegType = jpegDirectory.getInteger(JpegDirectory.TAG_COMPRESSION_TYPE);

				if(jpegType != null) {
					switch(jpegType) {

					//プログレッシブ
					case 2:
						throw new JpegTypeException("PROGRESSIVE");

					//ベースライン(正常)
					case 0:
					default:
						break;
					}
				}
			}

		} catch (IOException | JpegProcessingException e) {
			// Read failures are rethrown as JpegProcessingException so acceptNext reports them as
			// FORMAT_ERROR, not IO_ERROR.
			throw new JpegProcessingException("取り込みエラー");
		}

	}


	protected void copyFile(File file, Metadata meta) throws IOException {
		// Each step fetches the entity anew through getPhotoInfo, so all steps act on one object
		// only if it returns the same entity for a given file.
		AbstractPhotoInfo pi = getPhotoInfo(file);
		pi.copy();
	}


	private void setPhotoInfos(File file, Metadata meta) throws IOException {

        AbstractPhotoInfo pi = getPhotoInfo(file);
        Dimension2D dimension = getFileDimension(file, meta);
		pi.setHeight((int)dimension.getHeight());
		pi.setWidth((int)dimension.getWidth());
		pi.setDate(getShootingLocalDateTime(file, meta));


		// メタデータからExif Orientation取得
        ExifIFD0Directory ifdDirectory = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
        // Orientation stays unset when the IFD0 directory or its tag is absent.
        if (ifdDirectory != null && ifdDirectory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
        	pi.setExifOrientation(ifdDirectory.getInteger(ExifIFD0Directory.TAG_ORIENTATION));
        }
	}


	private void createThumbnail(File file, Metadata meta) {
		AbstractPhotoInfo pi = getPhotoInfo(file);
		pi.createThumbnailInMultiThread();
	}


	protected abstract AbstractPhotoInfo getPhotoInfo(File file);


	protected void acceptValidFile(File file, Metadata meta) {
		// Runs only after copy, attributes and thumbnail succeed; overrides call super to keep the
		// counter and progress in step.
		validCount++;
		progress.accept();
	}

	/**
	 * 画像ファイルの縦横のピクセル数をExifから取得。取得できない場合はJpegUtilsから取得する
	 * @throws IOException
	 */
	protected Dimension2D getFileDimension(File file, Metadata meta) throws IOException {

		Dimension2D dimension;
		ExifSubIFDDirectory subDir = meta.getFirstDirectoryOfType(ExifSubIFDDirectory.class);

		// Zero means unknown, and Exif size is used only when both values are non-zero. For
		// example, width 4000 with no height tag leaves height at 0, so the size comes from
		// JpegUtils.
		Integer width = 0;
		int height = 0;
		if (subDir != null) {
			if (subDir.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH) != null) {
				width = subDir.getInteger(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH);
			}

			if (subDir.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT) != null) {
				height = subDir.getInteger(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT);
			}
		}


		if (width != 0 && height != 0) {
			dimension = new Dimension2D(width, height);

		} else {//取得できないときはJpegUtilsから取得
			dimension = JpegUtils.getDimension(file);
		}

		return dimension;
	}


	protected void rejectInvalidFile(File file, String errorType, Throwable exception) {
		// The base version only counts; errorType and exception are for subclasses, which turn
		// errorType into text with getErrorMessage.
		invalidCount++;
		progress.reject();
	}

	/**
	 * エラーの種類に応じたエラーメッセージを生成する
	 */
	protected String getErrorMessage(File file, String errorType) {

		String message;
		String fileName = file.getName();

		if (errorType.equals("IO_ERROR")) {
			// IO_ERROR is worded by whether the file still exists: present means damaged content,
			// absent means not found.
			if (file.exists()){
				message = fileName + "の、ファイルが破損しています";
			} else {
				message = fileName + "の、ファイルが見つかりません";
			}

		} else if (errorType.equals("FORMAT_ERROR")) {
			// Same suffix rule as checkExtension, separating a wrong extension from a malformed
			// JPEG.
			if(!fileName.toLowerCase().endsWith("jpeg") && !fileName.toLowerCase().endsWith("jpg")) {
				message = fileName + "は、JPEGファイルではありません";
			}else {
				message = fileName + "の、JPEG構造が正しくありません";
			}

		} else if (errorType.equals("CMYK")) {
			message = fileName + "は、CMYK形式の画像です";

		} else if (errorType.equals("GRAY")) {
			message = fileName + "は、グレースケール形式の画像です";

		} else if (errorType.equals("PROGRESSIVE")) {
			message = fileName + "は、プログレッシブJPEG形式の画像です";

		} else if (errorType.equals("STORAGE")) {
			message ="" +
				fileName + "の保存処理に失敗しました。" +
				"ディスクに十分な空き領域がない可能性があります。空き容量を確保してください";

		} else {
			// COPY, OTHER and any unknown type share the generic save-failure message.
			message = fileName + "の、保存処理に失敗しました";

		}

		return message;
	}


	protected void preAccept(File file) {
	}

	protected void postAccept(File file) {
	}


	/**
	 * 取り込み処理完了時に行う操作
	 */
	public void end() {
		// Takes the accepted count off the total registered in start(); rejected files stay
		// counted.
		progress.subtractTotal(validCount);
	}


	/**
	 * 写真の撮影日時を取得する
	 */
	protected LocalDateTime getShootingLocalDateTime(File file, Metadata meta) {

		Date date = null;
		ExifIFD0Directory ifdDir = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
		ExifSubIFDDirectory subDir = meta.getFirstDirectoryOfType(ExifSubIFDDirectory.class);

		//優先度１：Exif SubIFDの撮影日時から取得
		if(subDir !=null && subDir.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL) != null) {
			date = subDir.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);


		//優先度２：Exif内のデータから取得
		}else if(ifdDir != null && ifdDir.getDate(ExifIFD0Directory.TAG_DATETIME) != null) {
			date= ifdDir.getDate(ExifIFD0Directory.TAG_DATETIME);


		//優先度３：ファイルの作成日時から取得
		}else {

			try {
				// Last fallback is the filesystem creation time; if the attributes can't be read,
				// the method returns null instead of a date.
				date = new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
			} catch (IOException e) {
				return null;
			}

		}

		Instant instant = date.toInstant();
		// Converted with GMT rather than the system zone, so the result is the UTC wall-clock time
		// of the Date.
		return LocalDateTime.ofInstant(instant, ZoneId.of("GMT"));
	}

}
