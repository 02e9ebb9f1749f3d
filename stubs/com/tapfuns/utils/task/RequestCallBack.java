// Stand-in for the task library com.tapfuns.utils.task: callback of TapfunsCommandExecute.executeGet.
package com.tapfuns.utils.task;

public interface RequestCallBack {
    /**
     * @param result 应答内容, 网络异常时为 null
     */
    void getRequestResult(String result);
}
