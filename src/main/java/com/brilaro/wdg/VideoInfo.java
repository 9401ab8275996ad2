package com.brilaro.wdg;

/**
 * Image info extended with stream data. The values are stored as given, with no consistency check
 * between rate, length and frame count.
 */
public class VideoInfo extends ImageInfo {

	private final float mFramesPerSecond;

	private final Scalar<Scalar.UnitTime> mLength;

	private final long mNumberOfFrames;

	private final String mCodecName;

	private final int mStreamIndex;

	/**
	 * Ctor.
	 *
	 * @param dim the dimension
	 * @param ori the orientation
	 */
	public VideoInfo(Dimension dim, ImageOrientation ori, float framesPerSecond, Scalar<Scalar.UnitTime> length, long
			numberOfFrames, String codecName, int streamIndex) {
		// dim and ori go to ImageInfo. The other values are kept unchanged.
		super(dim, ori);
		mFramesPerSecond = framesPerSecond;
		mLength = length;
		mNumberOfFrames = numberOfFrames;
		mCodecName = codecName;
		mStreamIndex = streamIndex;
	}

	/**
	 * @return the frameRate
	 */
	public float getFramesPerSecond() {
		return mFramesPerSecond;
	}

	/**
	 * @return the length
	 */
	public Scalar<Scalar.UnitTime> getLength() {
		return mLength;
	}

	/**
	 * @return the number of frames
	 */
	public long getNumberOfFrames() {
		return mNumberOfFrames;
	}

	/**
	 * @return The codec name which has been used to encode the video.
	 */
	public String getCodecName() {
		return mCodecName;
	}

	@Override
	public String toString() {
		String superStr = super.toString();
		return "VideoInfo{" +
				"mCodecName='" + mCodecName + '\'' +
				", mFramesPerSecond=" + mFramesPerSecond +
				", mLength=" + mLength +
				", mNumberOfFrames=" + mNumberOfFrames +
				", mStreamIndex=" + mStreamIndex +
				"} " + superStr;
	}
}
