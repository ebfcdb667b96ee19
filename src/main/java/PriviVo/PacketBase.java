package PriviVo;

/**
 * Base of the packet types.
 */
public abstract class PacketBase {
}
