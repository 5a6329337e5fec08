/*
 * Holds ping options and parses the stdout and stderr lines of a ping run into a PingResult.
 * parseOutput visits each line once and matches four shapes: the header line for the target IP,
 * per-reply lines containing icmp_seq, the packets summary line and the min/avg/max/mdev line. It
 * fills the result field by field. Replies are placed by sequence number, with blank PingReply
 * placeholders filling gaps, and a number that fails to parse stays -1 while parsing continues.
 * toString renders the same options as a ping command line.
 */
package app.health.ping;

import android.text.TextUtils;

import app.ping.exec.CommandExecutor;
import app.ping.exec.CommandResult;
import app.util.MathUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * ping命令的数据类
 */

public class PingCommand extends CommandExecutor<CommandResult> {
    /**
     * These option fields are copied straight into the PingResult; of them, only count affects
     * parsing, setting the final length of the reply list.
     */
    public int count;
    public int ttl;
    public float interval;
    public int packetSize;
    public float deadline;
    public String target;

    /**
     * Leaves every option zero and target null.
     */
    public PingCommand() {}

    @Override
    public CommandResult parseOutput(List<String> output, List<String> error) {
        PingResult result=new PingResult();
        result.targetDomain=target;
        result.count=count;
        result.ttl=ttl;
        result.interval=interval;
        result.packetSize=packetSize;
        result.deadline=deadline;
        // Any stderr line marks the whole run as failed (status 0) and stores the stderr list's
        // toString as the exception text; stdout is still parsed afterwards.
        if(error.size()>0)
        {
            result.status=0;
            result.exception=error.toString();
        }
        else
        {
            result.status=1;
        }
        if(output.size()>0)
        {
            String line;
            for(int i=0;i<output.size();i++)    {
                line=output.get(i);
                if(TextUtils.isEmpty(line)) {
                    continue;
                }
                // Header line, e.g. PING host (ip): 56 data bytes. The IP is the text between the
                // first '(' and the first ')'; if ')' comes first, substring throws and the IP is
                // recorded as -1.
                if(line.contains("PING")  && line.contains("(") && line.contains(")"))   {
                    //e.g. PING host (ip): 56 data bytes
                    int firstIndex=line.indexOf("(");
                    int lastIndex=line.indexOf(")");
                    String ip="-1";
                    try {
                        ip=line.substring(firstIndex+1,lastIndex);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    result.targetIp=ip;
                }
                if(line.contains("icmp_seq")) {
                    PingReply reply=new PingReply();
                    String from="-1";
                    if((line.contains("from") || line.contains("From")) && line.contains(":"))  {
                        int firstIndex=line.contains("from")?line.indexOf("from"):line.indexOf("From");
                        int lastIndex=line.indexOf(":");
                        from=line.substring(firstIndex+"from".length()+1,lastIndex);
                    }
                    int bytes=-1;
                    int ttl=-1;
                    float time=-1;
                    int icmp_seq=-1;
                    if(!line.contains("Time to live exceeded"))   {
                        try {
                            if(line.contains("bytes"))  {
                                int firstIndex=0;
                                int lastIndex=line.indexOf("bytes")-1;
                                bytes=Integer.valueOf(line.substring(firstIndex,lastIndex).trim());
                            }
                            if(line.contains("icmp_seq=") && line.contains("ttl"))   {
                                int firstIndex=line.indexOf("icmp_seq")+"icmp_seq".length()+1;
                                int lastIndex=line.indexOf("ttl")-1;
                                icmp_seq=Integer.valueOf(line.substring(firstIndex,lastIndex).trim());
                            }
                            if(line.contains("ttl=") && line.contains("time"))  {
                                int firstIndex=line.indexOf("ttl")+"ttl".length()+1;
                                int lastIndex=line.indexOf("time")-1;
                                ttl=Integer.valueOf(line.substring(firstIndex,lastIndex).trim());
                            }
                            if(line.contains("time=") && line.contains("ms"))    {
                                int firstIndex=line.indexOf("time")+"time".length()+1;
                                int lastIndex=line.indexOf("ms")-1;
                                time=Float.valueOf(line.substring(firstIndex,lastIndex).trim());
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }   else {
                        // For a time-exceeded reply, only the sequence number, read up to the
                        // phrase, and an address in parentheses inside the sender text are taken;
                        // bytes, ttl and time stay -1.
                        try {
                            if(line.contains("icmp_seq=") && line.contains("Time to live exceeded"))  {
                                int firstIndex=line.indexOf("icmp_seq")+"icmp_seq".length()+1;
                                int lastIndex=line.indexOf("Time to live exceeded")-1;
                                icmp_seq=Integer.valueOf(line.substring(firstIndex,lastIndex).trim());
                            }
                            if(from.contains("(") && from.contains(")")) {
                                //e.g. From host (ip), icmp_seq=1, Time to live exceeded
                                int firstIndex = from.indexOf("(");
                                int lastIndex = from.indexOf(")");
                                from= from.substring(firstIndex + 1, lastIndex);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    reply.bytes=bytes;
                    reply.from=from;
                    reply.seq=icmp_seq;
                    reply.ttl=ttl;
                    reply.time= MathUtils.roundTo(time,2);//ms
                    LinkedList<PingReply> replies=result.replies;
                    // A reply without a positive sequence number is dropped. Otherwise it goes at
                    // index icmp_seq-1: a repeated sequence overwrites the earlier entry, and a
                    // jump pads with empty PingReply objects. For example, seq 3 arriving into an
                    // empty list adds two blanks, then the reply at index 2.
                    if(icmp_seq >0)   {
                        if(replies==null)   {
                            replies=new LinkedList<>();
                            for(int j=replies.size();j<icmp_seq-1;j++)    {
                                replies.add(new PingReply());
                            }
                            replies.add(reply);
                            result.replies=replies;
                        }   else {
                            if(icmp_seq<=replies.size()) {
                                replies.set(icmp_seq-1,reply);
                            }   else {
                                for(int j=replies.size();j<icmp_seq-1;j++)    {
                                    replies.add(new PingReply());
                                }
                                replies.add(reply);
                            }
                            result.replies=replies;
                        }
                    }
                }
                // Summary line, e.g. '4 packets transmitted, 4 received, 0% packet loss, time
                // 3004ms'. Sent is the text before ' packets' (4). Received is the text between ',
                // ' and ' received' (4). Loss is the text after the last comma before '%', divided
                // by 100, so 25% becomes 0.25. Total time is the digits after 'time ' up to 'ms'
                // (3004).
                if(line.contains("packets") && line.contains("received") && line.contains("loss") && line.contains("time") && line.contains("%"))    {
                    int packetSend=-1;int packetReceived=-1;float lossRate=-1.0f;int totalTime=-1;
                    try {
                        int firstIndex=0;
                        int lastIndex=line.indexOf("packets")-1;
                        packetSend=Integer.valueOf(line.substring(firstIndex,lastIndex));
                        firstIndex=0;
                        lastIndex=line.indexOf("received");
                        String sub1=line.substring(firstIndex,lastIndex);
                        firstIndex=sub1.indexOf(",")+",".length()+1;
                        lastIndex=sub1.length()-1;
                        packetReceived=Integer.valueOf(sub1.substring(firstIndex,lastIndex));
                        firstIndex=0;
                        lastIndex=line.indexOf("%");
                        String sub2=line.substring(firstIndex,lastIndex);
                        firstIndex=sub2.lastIndexOf(",")+",".length();
                        lastIndex=sub2.length();
                        lossRate=Float.valueOf(sub2.substring(firstIndex,lastIndex))/100f;
                        firstIndex=line.indexOf("time") + "time".length() + 1;
                        String sub3=line.substring(firstIndex);
                        if(sub3.contains("ms"))    {
                            totalTime=Integer.valueOf(sub3.substring(0,sub3.indexOf("ms")));
                        }   else {
                            totalTime=-1;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    result.packetsSent=packetSend;result.packetsReceived=packetReceived;result.lossRate=lossRate;result.totalTime=totalTime;
                }
                // Statistics line, e.g. 'rtt min/avg/max/mdev = 17.905/27.459/30.666/6.109 ms'.
                // The text after '=' is split on '/', giving min 17.905, avg 27.459 and max
                // 30.666. mdev is the fourth piece up to its first space, 6.109, and stays -1 if
                // that piece has no space.
                if(line.contains("min") && line.contains("avg") && line.contains("max") && line.contains("mdev"))    {
                    float minTime=-1;float avgTime=-1;float maxTime=-1;float mdev=-1;
                    if(line.contains("="))    {   //round-trip min/avg/max/stddev = 17.905/27.459/30.666/6.109 ms
                        try {
                            String sub=line.substring(line.indexOf("=")+1);
                            if(sub.contains("/"))   {
                                String[] subArray=sub.split("/");
                                // Fewer than four pieces leaves all four values at -1.
                                if(subArray!=null && subArray.length>=4)  {
                                    minTime=Float.valueOf(subArray[0].trim());
                                    avgTime=Float.valueOf(subArray[1]);
                                    maxTime=Float.valueOf(subArray[2]);
                                    if(subArray[3].contains(" ")) {
                                        mdev=Float.valueOf(subArray[3].substring(0,subArray[3].indexOf(" ")));
                                    }   else {
                                        mdev=-1;
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    result.minTime=minTime;result.maxTime=maxTime;result.avgTime=avgTime;result.mdev=mdev;
                }
            }
            // After parsing, the reply list is padded with blank entries up to count. For example,
            // count 4 with only seq 1 and 2 answered yields four entries, the last two blank. This
            // happens only when stdout had at least one line.
            LinkedList<PingReply> replies=result.replies;
            if(replies==null)   {
                replies=new LinkedList<>();
            }
            if(replies.size()==0 || replies.size()<result.count)   {
                for(int j=replies.size();j<result.count;j++)    {
                    replies.add(new PingReply());
                }
            }
        }
        return result;
    }

    @Override
    public String toString()    {
        // With the PingOptions defaults this prints 'ping -c4  -i1.0000  -s128  -t56  -w4.0000  '
        // followed by the target.
        return String.format("ping -c%d  -i%.4f  -s%d  -t%d  -w%.4f  %s",count,interval,packetSize,ttl,deadline,target);
    }

    /**
     * Defaults are 4 packets of 128 bytes sent 1 s apart, a 4 s deadline and ttl 56; target is
     * null until set.
     */
    public static class PingOptions {
        public int count=4;
        public int packetSize=128;
        public float interval=1f;
        public float deadline=4f;
        public int ttl =56;
        public String target;
    }

    /**
     * Copies each option field, so later changes to the options object do not reach this command.
     */
    public PingCommand(PingOptions options)    {
        target=options.target;
        count=options.count;
        ttl=options.ttl;
        interval=options.interval;
        packetSize=options.packetSize;
        deadline=options.deadline;
    }
}
