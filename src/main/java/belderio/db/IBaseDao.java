/*
 * Declares generic data-access operations on beans of type M: insert, replace, delete, update
 * against a where bean, and queries with ordering, paging or raw selection clauses.
 */
package belderio.db;

import java.util.List;

public interface IBaseDao<M>
{
	Long insert(M bean);

	long replace(M bean);

	Integer delete(M bean);

	Integer update(M bean, M where);

	List<M> query(M bean);

	List<M> query(M bean, String orderBy);

	List<M> query(M bean, String orderBy, Integer startIndex, Integer limit);

	List<M> query(Integer startIndex, Integer limit, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

}
