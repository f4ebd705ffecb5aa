/*
 * Builds chains of rendering tasks and either runs them on the calling thread or puts them on a
 * queue that a worker thread drains. A page load is a chain linked with setNext: slt parsing, then
 * XML parsing, then composing, then Lua loading. setRender must be called before any dispatch so
 * that the render, Lua engine and resources fields are filled. The maps stored by loadPageWithData
 * stay in fields and are passed to every page chain built after that.
 */
package com.zalnolia.emp;

import android.os.Looper;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.render.compose.Compose;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.Map;

import org.w3c.dom.Element;

public class InstructDispatcher {
    EMPRender render = null;
    EMPLua lua = null;
    private Resources resources = null;
    private EMPThreadPool threadPool = null;
    private InstructQueue taskQueue = null;
    /**
     * Keys beginning with this prefix mark page loads that must not send editor messages; the
     * prefix is removed before the key is used.
     */
    private final String DO_NOT_SEND_PREFIX = "donotsend&";
    /**
     * Set only by loadPageWithData and never cleared, so later page loads keep passing the same
     * maps to their compose stage until they are replaced.
     */
    private Map pageData = null;
    private Map fileData = null;

    /**
     * Returns the head of the chain SltParserTask, XmlParserTask, Compose, Lua; when performance
     * testing or tracking is on, the head is a PageRecordTask placed in front of the parser.
     */
    private InstructTask createPageTask(String key, int index, Compose.OnPageListener listener, int tabIndex) {
        // 是否发送编辑器信息
        boolean sendEditorMessages = true;
        // An empty key, or one without the prefix, sends editor messages; for example
        // "donotsend&home" turns them off and becomes "home".
        if (Utils.isEmpty(key) || !key.startsWith(DO_NOT_SEND_PREFIX)) {
            sendEditorMessages = true;
        } else {
            sendEditorMessages = false;
        }
        if (!Utils.isEmpty(key)) {
            // replace strips every occurrence of the prefix, not only the leading one, and leaves
            // keys without it unchanged.
            key = key.replace(DO_NOT_SEND_PREFIX, "");
        }

        SltParserTask parserTask = new SltParserTask(render, key, tabIndex);
        InstructTask metaTable = new XmlParserTask(render, key);

        parserTask.setNext(metaTable);

        Compose composeTask = new Compose(render);
        composeTask.setRootIndex(index);
        composeTask.setPageListener(listener);
        composeTask.setPageInfo(parserTask);
        metaTable.setNext(composeTask);

        composeTask.setSendEditorMessages(sendEditorMessages);
        composeTask.setEditorKey(key);
        composeTask.setNewProtocolParams(pageData);
        composeTask.setParams(fileData);

        InstructTask lua = createLuaTask(null);
        composeTask.setNext(lua);

        // 性能数据监控-开始监听界面加载任务
        InstructTask headTask = parserTask;
        // The record task is linked ahead of the parser, so it runs first and becomes the task
        // returned to the caller.
        if (EMPConfig.newInstance().isPerfTestOn() || EMPConfig.newInstance().isTrack()) {
            PageRecordTask recordTask = new PageRecordTask(render, key);
            headTask = recordTask;
            headTask.setNext(parserTask);
        }

        return headTask;
    }

    public InstructTask createLuaTask(Object buffer) {
        return new LuaBufferTask(this, buffer);
    }

    public InstructTask createCallbackTask(String key, int ref, int entity) {
        return new TableCallbackTask(this, key, ref, entity);
    }

    public InstructTask createStringTask(String key, Element widget, String tag) {
        return new StringLoadTask(this, key);
    }

    /**
     * The string passed in becomes the event name used for the callback lookups; the task key
     * itself is null.
     */
    public InstructTask createElementTask(Element element, String key) {
        return new ElementCallbackTask(this, null, element, key);
    }

    /**
     * 发送STOP信号，停止队列部分线程并为之后重新启动做准备
     */
    public void stop() {
        taskQueue.finish();
        threadPool.onIdle();
    }

    /**
     * Drains the task queue on its own thread until the queue reports stopped, waiting on the
     * queue's monitor whenever it is empty.
     */
    class QueueWorker extends Thread {
        @Override
        public void run() {
            // A Looper is prepared only if this thread lacks one, so Android handlers can be
            // created by tasks running here.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            InstructTask task;
            try {
                // stopped is checked once per turn outside the lock, so a stop takes effect only
                // after the running task returns.
                while (!taskQueue.stopped) {
                    synchronized (taskQueue) {
                        // Taking and waiting happen under the queue's lock so a notify cannot slip
                        // in between them; null means the queue is empty.
                        task = taskQueue.takeTask();
                        if (task == null) {
                            try {
                                // wait releases the lock until the queue is notified; the loop
                                // then rechecks stopped and tries to take again.
                                taskQueue.wait();
                            } catch (InterruptedException e) {
                                Utils.printException(e);
                            }
                            continue;
                        }
                    }
                    // The task runs outside the lock, so other threads can add tasks while it
                    // executes.
                    task.run();
                }
                // After a normal stop the queue is cleared and the field set to null, which keeps
                // the finally block from starting a replacement worker.
                taskQueue.clearTasks();
                taskQueue = null;
            } catch (Exception e) {
                Utils.printException(e);
            } finally {
                // 异常退出时重新启动工作线程
                if (taskQueue != null && !taskQueue.stopped) {
                    // After an exception while the queue is still running, a fresh worker takes
                    // over so queued tasks keep being processed.
                    QueueWorker worker = new QueueWorker();
                    worker.start();
                }
            }
        }
    }

    public InstructDispatcher() {
        taskQueue = new InstructQueue();
        QueueWorker worker = new QueueWorker();
        worker.start();

        threadPool = new EMPThreadPool();
    }

    /**
     * dispatch之前需要调用，否则所有dispatch相关的方法调不通。
     * 这里只是赋值，不会对当前UI做任何操作。
     *
     * @param render
     */
    public void setRender(EMPRender render) {
        this.render = render;
        // The Lua engine and resources are read once here, so every dispatch afterwards uses these
        // references.
        lua = this.render.getEMPLua();
        resources = this.render.getResources();

    }

    public void enqueue(InstructTask task) {
        taskQueue.addTask(task);
    }

    /**
     * 交给线程池执行。
     *
     * @param runnable
     */
    public void post(final Runnable runnable) {
        threadPool.enqueue(runnable);
    }

    public void enqueueLua(String buffer) {
        taskQueue.addTask(createLuaTask(buffer));
    }

    public void enqueueCallback(String key, int ref, int thizEntity) {
        taskQueue.addTask(createCallbackTask(key, ref, thizEntity));
    }

    /**
     * <p/>
     * 注意此方法中加载包内资源必须以local:开头
     * 直接运行，不推荐使用。
     *
     * @param key
     * @param rootIndex
     * @param resId
     * @param left
     */
    public void runLocalPage(String key, int rootIndex, int resId, boolean left, int tabIndex) {
        // Builds a chain like a page load but composes into a pop window and runs it on the
        // calling thread instead of the queue.
        InstructTask slt = new SltParserTask(render, key, tabIndex);
        InstructTask metatable = new XmlParserTask(render, key);
        slt.setNext(metatable);

        InstructTask compose = new PopWindowCompose(render);
        ((PopWindowCompose) compose).showPopWindow(rootIndex, resId, left);

        metatable.setNext(compose);
        InstructTask lua = createLuaTask(null);
        compose.setNext(lua);

        // For "local:" keys the resource load task runs first, chained to slt.
        if (!Utils.isEmpty(key) && key.startsWith("local:")) {

            InstructTask loadTask = resources.createLoadTask(key, false);
            loadTask.setNext(slt);
            loadTask.run();
        } else {
            slt.run();
        }
    }

    /**
     * 加载页面。
     * 加载页面时会自动添加lua。
     * 此方法为异步操作。
     *
     * @param key
     * @param rootIndex
     * @param listener
     * @param index
     */
    public void enqueuePage(String key, int rootIndex, final Compose.OnPageListener listener, int index) {
        // The chain is built now with the current pageData and fileData, but it runs later on the
        // worker thread.
        InstructTask par = createPageTask(key, rootIndex, listener, index);
        taskQueue.addTask(par);
    }

    /**
     * 将页面加载任务连接到之前的任务之后，
     * 然后再将之前的任务加入任务队列。
     *
     * @param key      唯一键值
     * @param rootId   根节点索引
     * @param listener 页面状态监听器
     * @param prev     之前的任务
     */
    public void chainPage(String key, int rootId, final Compose.OnPageListener listener, InstructTask prev) {
        // The tab index is fixed at 0 for chained pages.
        InstructTask page = createPageTask(key, rootId, listener, 0);
        prev.setNext(page);
        // Only prev is queued; the page chain is linked after it.
        taskQueue.addTask(prev);
    }

    /**
     * 加载页面
     *
     * @param key
     * @param rootIndex
     * @param listener
     * @param ht
     * @param ht2
     */
    public void loadPageWithData(String key, int rootIndex, final Compose.OnPageListener listener, Map ht, Map ht2) {
        pageData = ht;
        fileData = ht2;
        enqueuePage(key, rootIndex, listener, 0);
    }

    /**
     * 加载metaTable
     *
     * @param key
     * @param metatable
     * @param left
     */
    public void runMetatable(String key, Metatable metatable, boolean left) {
        // The chain is built from its end backwards, then the parser head is run directly on the
        // calling thread.
        Compose compose = new MetatableCompose(render);
        ((MetatableCompose) compose).setMetatable(metatable);
        ((MetatableCompose) compose).setAppendMode(left);

        InstructTask lua = createLuaTask(null);
        compose.setNext(lua);

        InstructTask metaTable = new XmlParserTask(render, key);
        metaTable.setNext(compose);

        InstructTask parserTask = new SltParserTask(render, key, 0);
        parserTask.setNext(metaTable);
        parserTask.run();
    }

    /**
     * 执行一段lua字符串
     *
     * @param object
     * @param target
     * @param ref
     */
    public void enqueueStringTask(String object, Element target, String ref) {
        taskQueue.addTask(createStringTask(object, target, ref));
    }

    /**
     * 加载资源
     *
     * @param key
     * @param addLua
     * @param rootIndex
     * @param listener
     */
    public void loadResource(String key, boolean addLua, int rootIndex, Compose.OnPageListener listener, int index) {
        // The page chain is built with a null key and linked after the resource load task, which
        // is the task that gets queued.
        InstructTask compose = createPageTask(null, rootIndex, listener, index);
        InstructTask par = resources.createLoadTask(key, addLua);

        par.setNext(compose);
        taskQueue.addTask(par);
    }

    public void runElementCompose(Element element, int rootIndex, int type, boolean addLua) {
        PopWindowCompose ec = new PopWindowCompose(render);
        ec.setPopWindow(element, rootIndex, type, addLua);
        // Runs at once on the calling thread, as do runElement, runDebug and runScript, bypassing
        // the queue.
        ec.run();
    }

    public void enqueueElementTask(Element element, String key) {
        taskQueue.addTask(createElementTask(element, key));
    }

    /**
     * 初始化Element元素，并创建分区
     * 直接运行，不推荐使用。
     *
     * @param target
     * @param useDefaltSpace
     */
    public void runElement(Element target, boolean useDefaltSpace) {
        Compose compose = new DefaultSpaceCompose(render);
        ((DefaultSpaceCompose) compose).setTarget(target);
        ((DefaultSpaceCompose) compose).setUseDefaultSpace(useDefaltSpace);
        compose.run();
    }

    public void runDebug(boolean showWBtn) {
        ElementDrawCompose esc = new ElementDrawCompose(render);
        esc.setShowButton(showWBtn);
        esc.run();
    }

    /**
     * 加载脚本
     *
     * @param key
     */
    public void runScript(String key) {
        WebViewCompose compose = new WebViewCompose(render);
        compose.setUrl(key);
        compose.run();
    }
}
