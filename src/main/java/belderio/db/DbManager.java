package belderio.db;

import java.util.HashMap;

/**
 * Hands out one DAO per DAO class, bound to the bean class given on first request. The DAOs read
 * their database from BaseDaoFactory, so BaseDaoFactory.init must run before they are used.
 */
public class DbManager {

    private static DbManager instance;

    private final HashMap<Class<?>, BaseDao> daos = new HashMap<>();

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * daoCls needs a no-arg constructor; beanCls must carry @TbName and @TbField.
     */
    @SuppressWarnings("unchecked")
    public synchronized <D extends BaseDao, M> D getDao(Class<D> daoCls, Class<M> beanCls) {
        // Keyed by DAO class only: a later call with another beanCls returns the DAO bound to the
        // first bean class.
        BaseDao dao = daos.get(daoCls);
        if (dao == null) {
            try {
                dao = daoCls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + daoCls.getName(), e);
            }
            // init runs before the DAO is cached, so if it throws, nothing is stored and the next
            // call tries again.
            dao.init(beanCls);
            daos.put(daoCls, dao);
        }
        return (D) dao;
    }
}
