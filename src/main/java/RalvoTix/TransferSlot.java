package RalvoTix;

/**
 * The state of one direction of a channel transfer; ChannelTransfer keeps one for each direction.
 */
class TransferSlot {
}
