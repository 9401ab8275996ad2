package de.brilaro.cewe.xtci.model;

/**
 * An answer of the order service: a head with the error code and the operation's content.
 *
 * @param <C> the content type
 */
public abstract class Response<C> {

    private Head mHead;
    private C mContent;

    public Head getHead() {
        return mHead;
    }

    public void setHead(Head head) {
        mHead = head;
    }

    public C getContent() {
        return mContent;
    }

    public void setContent(C content) {
        mContent = content;
    }
}
