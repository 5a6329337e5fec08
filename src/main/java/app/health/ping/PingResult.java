/*
 * Data holder for one parsed ping run: the options echoed back, target domain and IP, per-sequence
 * replies, a status with stderr text, packet counts, loss and timing statistics.
 * PingCommand.parseOutput fills it. A field whose line was found but failed to parse holds -1,
 * while a field whose line never appeared keeps its Java default.
 */
package app.health.ping;

import app.ping.exec.CommandResult;

import java.util.LinkedList;

/**
 * ping命令的结果类
 */

public class PingResult extends CommandResult {
    public int count;
    public int ttl;
    public float interval;
    public int packetSize;
    public float deadline;
    public String targetDomain;
    public String targetIp;
    /**
     * Index i holds the reply with icmp_seq i+1, and blank PingReply objects fill any gaps.
     */
    public LinkedList<PingReply> replies=new LinkedList<>();
    /**
     * 1 when stderr was empty, 0 otherwise.
     */
    public int status;
    public String exception;
    public int packetsSent;
    public int packetsReceived;
    //Fraction of packets that were not echoed by the remote host, 0 to 1.
    public float lossRate;
    public float totalTime;
    public float avgTime;
    public float minTime;
    public float maxTime;
    public float mdev;

    @Override
    public String toString()   {
        // Concatenating with "" prints a null string as 'null'.
        return String.format("{ mTargetDomain = %s , mTargetIp = %s ,mStatus = %d , mException = %s , mPacketSend = %d , packetReceived = %d , loosPercent = %f , mTotalTime = %f , mMinTime = %f , mAvgTime = %f , mMaxTime = %f , mMdev = %f }",
                targetDomain + "",//可能为null
                targetIp + "",//可能为null
                status,
                exception + "",//可能为null
                packetsSent,
                packetsReceived,
                lossRate,
                totalTime,
                minTime,
                avgTime,
                maxTime,
                mdev);
    }
}
