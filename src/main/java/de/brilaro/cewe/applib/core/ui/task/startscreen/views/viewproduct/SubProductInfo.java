package de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.core.i18n.Money;

/**
 * One variant of a product as its tile lists it (a paper, or a cover with a paper): its texts,
 * price and delivery time. The values not asked for stay unset.
 */
public class SubProductInfo {

    private String mTitle = "";
    private String mSubTitle;
    private String mPrice;
    private Money mMoney;
    private String mDeliveryInDays;
    private int mMaxPages;
    private ArticleCover mCover;
    private ArticlePaper mPaper;
    private ArticleCategory mPaperAndPrintCategory;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    /**
     * The formatted price.
     */
    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    /**
     * The price as money, for sorting and comparing.
     */
    public Money getMoney() {
        return mMoney;
    }

    public void setMoney(Money money) {
        mMoney = money;
    }

    /**
     * The delivery time as text, e.g. "2-4".
     */
    public String getDeliveryInDays() {
        return mDeliveryInDays;
    }

    public void setDeliveryInDays(String deliveryInDays) {
        mDeliveryInDays = deliveryInDays;
    }

    public int getMaxPages() {
        return mMaxPages;
    }

    public void setMaxPages(int maxPages) {
        mMaxPages = maxPages;
    }

    public ArticleCover getCover() {
        return mCover;
    }

    public void setCover(ArticleCover cover) {
        mCover = cover;
    }

    public ArticlePaper getPaper() {
        return mPaper;
    }

    public void setPaper(ArticlePaper paper) {
        mPaper = paper;
    }

    /**
     * The print category the variant stands for (matt, glossy...).
     */
    public ArticleCategory getPaperAndPrintCategory() {
        return mPaperAndPrintCategory;
    }

    public void setPaperAndPrintCategory(ArticleCategory paperAndPrintCategory) {
        mPaperAndPrintCategory = paperAndPrintCategory;
    }
}
