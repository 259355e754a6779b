package sunrise.wangpos;

/**
 * 身份证已就绪
 */
public interface IWposRegisterIDLister {
    /**
     * No card data is passed. The listener only learns that the card is ready.
     */
    void ready();
}
