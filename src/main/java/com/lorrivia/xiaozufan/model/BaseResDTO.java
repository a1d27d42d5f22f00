/*
 * Holds a result flag, number, message and time; init copies all four fields from another
 * instance.
 */
package com.lorrivia.xiaozufan.model;

public class BaseResDTO {
    private boolean result;
    private int resultNum;
    private String resultMessage;
    private long responseTime;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getResultNum() {
        return resultNum;
    }

    public void setResultNum(int resultNum) {
        this.resultNum = resultNum;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * Returns the stored value times 1000, so a stored 3 reads back as 3000; no setter exists for
     * it, so only init fills it.
     */
    public long getResponseTime() {
        return responseTime * 1000L;
    }

    /**
     * Copies the raw field instead of calling getResponseTime, so the time is not scaled twice; a
     * null argument throws NullPointerException.
     */
    public void init(BaseResDTO baseRes) {
        result = baseRes.result;
        resultNum = baseRes.resultNum;
        resultMessage = baseRes.resultMessage;
        responseTime = baseRes.responseTime;
    }
}
