package examples;

import java.util.Hashtable;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.MQDynamicFormatter;
import com.talnoro.a3.mq.message.MQHeaderProcessor;
import com.talnoro.a3.mq.pooling.JavaApiConnectionFactory;
import com.talnoro.a3.mq.pooling.MQConnectionPool;
import com.talnoro.a3.mq.pooling.MQConnectionPoolBuilder;
import com.talnoro.a3.mq.pooling.MQPoolWorkExecutor;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.QueueReader;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Wait;

/**
 * Plays the host for the queue-manager transport's message path (016): builds a message from the
 * command line (text, and an RFH2 {@code usr} folder of k=v pairs), turns its header into the
 * descriptor and its body into bytes through MQDynamicFormatter, puts it through the connection
 * pool onto queue APP.IN of queue manager QM1 (the in-memory stand-in), gets it back by its
 * message id and prints the decoded header and body.
 * Usage: MqExample text [k=v,k=v]
 */
public class MqExample {

    public static void main(String[] args) throws Exception {
        LocalQueueManagers.define("QM1", "APP.IN");
        MQConnectionPool pool = MQConnectionPoolBuilder.create(2).cacheQueues(true)
                .buildPool(JavaApiConnectionFactory.create(() -> new MQQueueManager("QM1", new Hashtable<>())));

        Message report = new DefaultMessage();
        report.add(new MessageField("replyQueue", "APP.REPLY"));
        Message header = new DefaultMessage();
        header.add(new MessageField("GrpReport", report));
        Message body = new DefaultMessage();
        if (args.length > 1) {
            Message usr = new DefaultMessage();
            for (String kv : args[1].split(",")) {
                String[] p = kv.split("=", 2);
                usr.add(new MessageField(p[0], p.length > 1 ? p[1] : ""));
            }
            Message rfh2 = new DefaultMessage();
            rfh2.add(new MessageField("CCSID", 1208));
            rfh2.add(new MessageField("usr", usr));
            body.add(new MessageField("RFH2", rfh2));
        }
        body.add(new MessageField("text", args.length > 0 ? args[0] : "hello"));

        MQMessage out = MQDynamicFormatter.getInstance().compile(new A3Message(header, body), MQHeaderProcessor.compile(header));
        MQPoolWorkExecutor.executeWithRetryIfBadConnection(pool, "APP.IN", MQC.MQOO_OUTPUT, "",
                c -> c.getQueue("APP.IN", MQC.MQOO_OUTPUT, "").put(out, new MQPutMessageOptions()));
        System.out.println("put " + out.getMessageLength() + " bytes, format " + out.format.trim() + ", message id " + GeneralUtils.toHex(out.messageId));

        MQMessage in = new MQMessage();
        in.messageId = out.messageId;
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.matchOptions = MQC.MQMO_MATCH_MSG_ID;
        MQPoolWorkExecutor.executeWithRetryIfBadConnection(pool, "APP.IN", MQC.MQOO_INPUT_SHARED, "",
                c -> new QueueReader(c.getQueue("APP.IN", MQC.MQOO_INPUT_SHARED, ""), "", null).get(in, gmo, Wait.forMillis(1000)));

        A3Message decoded = MQDynamicFormatter.getInstance().decompile(in);
        MQHeaderProcessor.decompile(in, decoded.getHeader());
        System.out.println(decoded.getName());
        System.out.println("  header");
        print(decoded.getHeader(), "    ");
        System.out.println("  body");
        print(decoded.getBody(), "    ");
        pool.close();
    }

    private static void print(Message message, String indent) {
        for (MessageField f : message) {
            if (f.getValue() instanceof Message) {
                System.out.println(indent + f.getName());
                print((Message) f.getValue(), indent + "  ");
            } else {
                Object v = f.getValue() instanceof byte[] ? GeneralUtils.toHex((byte[]) f.getValue()) : f.getValue();
                System.out.println(indent + f.getName() + " = " + v);
            }
        }
    }
}
