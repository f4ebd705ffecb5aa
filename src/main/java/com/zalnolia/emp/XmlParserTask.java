/*
 * Queued instruction that parses message content into a DOM Document, or returns null when parsing
 * throws. Before parsing, special characters are replaced through Utils. When performance testing
 * or tracking is on, the page id found from the SHA-1 of the raw content is stored as user data on
 * the document. Errors are reported through XmlErrorHandler, which builds a message located by
 * line and column, and through the catch blocks, which raise general alerts.
 */
package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XmlParserTask extends InstructTask {

        // Render对象
        private EMPRender render = null;

        public XmlParserTask(EMPRender render, String map) {
            super(map);
            this.render = render;
        }

        @Override
        public Object process(Object map){
            return parse((String)map);
        }

        /**
         * 解析报文内容
         *
         * @param content
         * @return
         */
        private Document parseDocument(String content) {
            long startPrasingTime = System.currentTimeMillis();
            Document doc = null;
            String pageId = null;
            // Hashing happens before special-character replacement, so the page id is looked up
            // from the raw content.
            if (EMPConfig.newInstance().isPerfTestOn() || EMPConfig.newInstance().isTrack()) {
                String pageKey = null;
                if (content == null) {
                    pageKey = null;
                } else {
                    pageKey = new String(HMacAdapter.SHA1(content
                            .getBytes()));
                }
                pageId = EMPTrackPage.getInstance().getPageID(pageKey);
            }

            content = Utils.insteadOfSpecillCharacter(content, true);

            try {
                final DocumentBuilder builder = DocumentBuilderFactory
                        .newInstance().newDocumentBuilder();
                // The handler receives the replaced content, so lines quoted in error messages
                // show the text as it was actually parsed.
                builder.setErrorHandler(new XmlErrorHandler(this, content));
                // 不加载外部实体
                builder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Every external entity resolves to an empty input, so parsing fetches no
                        // external resource.
                        return new InputSource(new StringReader(""));
                    }
                });
                byte[] scr = null;
                // The parser reads UTF-8 bytes unless the document's own XML declaration names
                // another encoding.
                scr = content.getBytes("utf-8");
                ByteArrayInputStream bais = new ByteArrayInputStream(scr);

                InputSource is = new InputSource(bais);
                doc = builder.parse(is);
                bais.close();
                if (EMPConfig.newInstance().isPerfTestOn() || EMPConfig.newInstance().isTrack()) {
                    // The page id is attached only under the same flags that computed it, so
                    // documents parsed with both flags off carry no page id.
                    doc.setUserData("user_data_page_id", pageId, null);
                }

            } catch (SAXParseException e1) {
                // SAXParseException is caught first and gives a short alert. Any other exception
                // gives an alert containing the full replaced content.
                render.errorAlert("报文解析异常");
                Utils.printException(e1);
            } catch (Exception e2) {
                render.errorAlert("报文格式有错: " + content);
                Utils.printException(e2);
            } finally {
                // Runs whether or not parsing succeeded: it requests garbage collection and logs
                // the elapsed parse time in milliseconds.
                System.gc();
                long lastTime = System.currentTimeMillis();
                Utils.printLog("ParserTask", "~~~~解析时长 : "
                        + (lastTime - startPrasingTime) + " 毫秒 ");
            }
            return doc;

        }


        /**
         * 解析报文并返回文档
         *
         * @param map
         *            String 报文内容
         * @return
         */
        public Document parse(String map) {
            // Logs the thread id and the full raw content before parsing.
            Utils.printLog("ParserTask-doRun", "zzzzzz Parser thread id: "
                    + Thread.currentThread().getId()
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~content:begin~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                    + map
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~content:end~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            return parseDocument(map);
        }

        public void showParseError(Activity activity, SAXParseException e,
                                   String content) {
            StringBuffer msg = new StringBuffer(e.getMessage());
            // Recognised parser messages are replaced by localized text giving the line and
            // column. Unrecognised messages are kept as they are.
            if (msg.indexOf("mismatched tag") >= 0
                    || msg.indexOf("no element found") >= 0) {
                msg = new StringBuffer();
                msg.append("第").append(e.getLineNumber()).append("行第")
                        .append(e.getColumnNumber())
                        .append("列，节点不匹配。可能当前位置节点没有对应的开始节点。");
            } else if (msg.indexOf("not well-formed") >= 0) {
                msg = new StringBuffer();
                msg.append("第").append(e.getLineNumber()).append("行第")
                        .append(e.getColumnNumber()).append("列，报文格式错误。");
            } else if (msg.indexOf("syntax error") >= 0) {
                msg = new StringBuffer();
                msg.append("第").append(e.getLineNumber()).append("行第")
                        .append(e.getColumnNumber()).append("列，报文语法错误。");
            }
            if (content != null) {
                // Splitting on \n alone leaves any \r at the end of each quoted line.
                String[] lines = content.split("\n");
                int n = e.getLineNumber() - 1;
                if (n >= 0 && n < lines.length) {
                    // The previous line is shown only when the error is not on the first line.
                    if (n > 0) {
                        msg.append("\n").append(n).append(":").append(lines[n - 1]);
                    }
                    msg.append("\n").append(n + 1).append(":").append(lines[n]);

                    // The following line is shown only when one exists.
                    if (n < lines.length - 1) {
                        msg.append("\n").append(n + 2).append(":")
                                .append(lines[n + 1]);
                    }
                }
            }
            render.errorAlert(msg.toString());
        }

    }
