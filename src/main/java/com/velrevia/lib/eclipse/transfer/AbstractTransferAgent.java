package com.velrevia.lib.eclipse.transfer;

import java.nio.ByteBuffer;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * Base of the SWT transfer agents (drag and drop, clipboard) of one registered type, whose objects
 * are encoded as bytes by the subclass. The bytes are transferred behind a 4-byte length, because
 * some platforms hand back native data longer than what was put in.
 */
public abstract class AbstractTransferAgent extends ByteArrayTransfer {

	private static final int HEADER_LENGTH = 4;

	private final String typeName;
	private final int typeId;

	protected AbstractTransferAgent(final String typeName) {
		this.typeName = typeName;
		this.typeId = registerType(typeName);
	}

	/**
	 * @return the encoded object, or null to transfer nothing
	 */
	protected abstract byte[] javaToByteArray(Object dataAsObject) throws ExByteArrayEncodingFailed;

	protected abstract Object byteArrayToJava(byte[] dataAsByteArray, int dataStartPos, int dataLength) throws ExByteArrayDecodingFailed;

	@Override
	protected int[] getTypeIds() {
		return new int[] { typeId };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { typeName };
	}

	@Override
	protected void javaToNative(final Object object, final TransferData transferData) {
		final byte[] data;
		try {
			data = javaToByteArray(object);
		} catch (final ExByteArrayEncodingFailed e) {
			final SWTException swtException = new SWTException(DND.ERROR_INVALID_DATA, e.getMessage());
			swtException.throwable = e;
			throw swtException;
		}
		if (data == null) {
			return;
		}
		super.javaToNative(ByteBuffer.allocate(HEADER_LENGTH + data.length).putInt(data.length).put(data).array(), transferData);
	}

	/**
	 * @return the decoded object, or null if there is no valid data
	 */
	@Override
	protected Object nativeToJava(final TransferData transferData) {
		final byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null || bytes.length < HEADER_LENGTH) {
			return null;
		}
		final int dataLength = ByteBuffer.wrap(bytes).getInt();
		if (dataLength < 0 || dataLength > bytes.length - HEADER_LENGTH) {
			return null;
		}
		try {
			return byteArrayToJava(bytes, HEADER_LENGTH, dataLength);
		} catch (final ExByteArrayDecodingFailed e) {
			return null;
		}
	}
}
