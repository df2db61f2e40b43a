/*
 * Lists the states an order's data send can be in, and groups some of them into a waiting set and
 * an in-progress set that the predicates check by membership.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.Arrays;
import java.util.List;

public enum SendState {

	BEFORE_SENT,
	SEND_RETRY_WAIT,
	SEND_WAIT,
	CREATING_STRING_IMAGES,
	CREATING_TRIMMING_IMAGES,
	CALCULATING_PHOTO_FILES_SIZE,
	GETTING_OKYAKUSAMA_BANGO,
	ASSIGNING_SEQUENCE,
	SENDING_NE_2_1_1,
	SENDING_NE_2_1_2,
	SENDING_NE_2_1_3,
	DOWNLOADING_ORDERSHEET,
	WRITING_MEDIA,
	COMPLETE,
	ERROR_SEND_STOP,
	USER_SEND_STOP;

	/**
	 * CREATING_TRIMMING_IMAGES is not in the sending list, so isSendingState() returns false for
	 * it, as it does for BEFORE_SENT, COMPLETE and both stop states.
	 */
	private static final List<SendState> SEND_WAIT_STATE_LIST =
			Arrays.asList(SEND_RETRY_WAIT, SEND_WAIT);
	private static final List<SendState> SENDING_STATE_LIST = Arrays.asList(
			CREATING_STRING_IMAGES,
			CALCULATING_PHOTO_FILES_SIZE,
			GETTING_OKYAKUSAMA_BANGO,
			ASSIGNING_SEQUENCE,
			SENDING_NE_2_1_1,
			SENDING_NE_2_1_2,
			SENDING_NE_2_1_3,
			DOWNLOADING_ORDERSHEET,
			WRITING_MEDIA);

	/**
	 * Returns false when called with no arguments; passing a null array makes Arrays.stream throw.
	 */
	public boolean anyMatch(SendState... sendStates) {
		return Arrays.stream(sendStates).anyMatch(sendState -> this == sendState);
	}

	public boolean isSendWaitState() {
		return SEND_WAIT_STATE_LIST.contains(this);
	}

	public boolean isSendingState() {
		return SENDING_STATE_LIST.contains(this);
	}

	public boolean isUserSendStop() {
		return USER_SEND_STOP == this;
	}
}
