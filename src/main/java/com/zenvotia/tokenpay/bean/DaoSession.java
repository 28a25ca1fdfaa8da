package com.zenvotia.tokenpay.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the app's database: holds one DAO per entity. Written by hand as greenDAO's
 * generator writes it (the generator does not run in this build).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tokenBeanDaoConfig;

    private final TokenBeanDao tokenBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        tokenBeanDaoConfig = daoConfigMap.get(TokenBeanDao.class).clone();
        tokenBeanDaoConfig.initIdentityScope(type);

        tokenBeanDao = new TokenBeanDao(tokenBeanDaoConfig, this);

        registerDao(TokenBean.class, tokenBeanDao);
    }

    public TokenBeanDao getTokenBeanDao() {
        return tokenBeanDao;
    }

}
