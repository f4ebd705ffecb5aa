/*
 * Handles the reply to a disco-items request for one pubsub node and mirrors the node's children
 * into the local pubsub_nodes table. For each child with a non-empty key, it checks whether a row
 * with that node_id exists, then inserts a new row or updates parent_id and type. It recurses
 * through PubSubSync.syncNode for children whose type is "collection". After the reply is handled,
 * or when the packet is of another type, the node id is removed from PubSubSync.syncingNodes,
 * which is what lets canSync(1, …) report idle once every pending request has answered.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import android.database.DatabaseUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;

final class NodeSyncListener implements PacketListener {

    /**
     * Node whose children were requested. It is the fallback parent for children with an empty
     * label and the entry removed from syncingNodes when the reply is done.
     */
    final String nodeId;

    NodeSyncListener(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * String.valueOf turns null into the text "null", so a null field is stored as the quoted
     * string 'null', not SQL NULL. sqlEscapeString wraps the text in single quotes and doubles any
     * inner quote, so O'Hara becomes 'O''Hara'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof DiscoItemsRequest) {
            try {
                DiscoItemsRequest response = (DiscoItemsRequest) packet;
                StringBuffer sqlBuff = new StringBuffer();
                if (response.getType() == IQ.Type.ERROR) {
                    // Error replies whose error text contains "409" are dropped without a log
                    // line; any other error is logged with its condition.
                    if (!response.getError().toString().contains("409")) {
                        Utils.printLog("XMPP", "Unknown error while requestNode:"
                                + response.getError().getCondition());
                    }
                } else if (response.getType() == IQ.Type.RESULT) {
                    Utils.printLog("XMPP", nodeId + "======所有子节点数======" + response.items.size());
                    for (int i = 0; i < response.items.size(); i ++) {
                        NodeAttributes item = (NodeAttributes) response.items.get(i);
                        // One buffer is reused for every child, so it is emptied at the start of
                        // each pass to keep the previous child's SQL from being prefixed to the
                        // new query.
                        if(sqlBuff.length() > 0) {
                            sqlBuff.delete(0, sqlBuff.length());
                        }
                        // Children with an empty key are skipped entirely: no row is written and
                        // no recursion happens.
                        if(!Utils.isEmpty(item.key)) {
                            // The label is written as parent_id, so a child that reports no parent
                            // is filed under the node being synced.
                            item.label = (Utils.isEmpty(item.label) ? nodeId : item.label);
                            Utils.printLog("XMPP", nodeId + "======子节点ID：" + item.key);
                            sqlBuff.append("SELECT ").append("node_id");
                            sqlBuff.append(" FROM ").append("pubsub_nodes");
                            sqlBuff.append(" WHERE ").append("node_id");
                            sqlBuff.append(" = ").append(quote(item.key)).append(" ");
                            // Whether this query returns any row decides between INSERT and
                            // UPDATE, giving one row per node_id.
                            JSONArray c = PubSubDatabase.instance.queryToJson(sqlBuff.toString());
                            if (c.length() < 1) {
                                // insert
                                sqlBuff.delete(0, sqlBuff.length());
                                sqlBuff.append("INSERT INTO ").append("pubsub_nodes");
                                sqlBuff.append(" (");
                                sqlBuff.append("node_id").append(", ")
                                        .append(
                                                "node_name").append(", ")
                                        .append(
                                                "parent_id").append(", ")
                                        .append(
                                                "type").append(
                                        ") VALUES (");
                                // Column mapping is key to node_id, value to node_name, label to
                                // parent_id and nodeType to type.
                                sqlBuff.append(quote(item.key)).append(", ").append(
                                        quote(item.value)).append(", ")
                                        .append(
                                                quote(item.label)).append(", ").append(
                                        quote(item.nodeType))
                                        .append(")");
                            } else {
                                // update
                                sqlBuff.delete(0, sqlBuff.length());
                                // The update rewrites only parent_id and type, so a row keeps the
                                // node_name it was first inserted with.
                                sqlBuff.append("UPDATE ").append("pubsub_nodes").append(" SET ");
                                sqlBuff.append("parent_id").append(" = ")
                                        .append(
                                        quote(item.label)).append(" ,");
                                sqlBuff.append("type").append(" = ").append(
                                        quote(item.nodeType));
                                sqlBuff.append(" WHERE ").append(
                                        "node_id").append(
                                        " = ").append(quote(item.key)).toString();
                            }
                            PubSubDatabase.instance.execSql(sqlBuff.toString());
                            // Only collection children are expanded further. syncNode ignores an
                            // id already in syncingNodes, so a child met again while its own
                            // request is pending is not requested twice.
                            if ("collection".equalsIgnoreCase(item.nodeType)) {
                                PubSubSync.syncNode(item.key);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Utils.printException(e);
            }
        } else {

            Utils.printLog("XMPP", "requestNode return Packet is not NodeIQ");
        }

        // This runs on the error, result and wrong-packet paths alike, because exceptions from the
        // item loop are caught above.
        PubSubSync.syncingNodes.remove(nodeId);
        Utils.printLog("XMPP", "============结束同步节点============" + nodeId + " : " + PubSubSync.syncingNodes.size());
    }
}
