package TorviRen;

/**
 * A compressor that hands its output to a sink.
 */
interface Encoder {
	void setSink(DataSink sink);
}
