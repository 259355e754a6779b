package sunrise.wangpos;

/**
 * IC/SIM 卡已就绪
 */
public interface IRegisterICCardLister {
    /**
     * No card data is passed. The listener only learns that the card is ready.
     */
    void ready();
}
