/*
 * Abstract base for SSH packet types; it adds nothing to PacketBase.
 */
package PriviVo;

public abstract class AbstractSshPacket extends PacketBase {
}
