package app.health.ping;

/**
 * Reply coming in from "ping"
 * Example:
 * 64 bytes from 10.0.0.138: icmp_seq=3 ttl=54 time=960 ms
 */

public class PingReply {
    /**
     * Fields not found in the line are -1. Blank padding entries keep 0 and a null from.
     */
    public int bytes;
    public int seq;
    public int ttl;
    public float time;
    public String from;

    @Override
    public String toString()    {
        return String.format("%d bytes,%s,icmp_seq=%d,ttl=%d,time=%f ms",bytes,from + "",seq,ttl,time);
    }
}
