package jeus.security.impl.aznrep;

import java.security.Permission;
import java.security.Principal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jeus.security.base.JeusDBPolicyImpl;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.PolicyFactory;
import jeus.security.base.Role;
import jeus.security.impl.atnrep.db.SequenceNumTable;
import jeus.security.impl.aznrep.db.ResourcePermissionTable;
import jeus.security.impl.aznrep.db.ResourcePermissionsTable;
import jeus.security.impl.aznrep.db.ResourceRoleTable;
import jeus.security.impl.aznrep.db.RolePermissionTable;
import jeus.security.impl.aznrep.db.RolePermissionsTable;
import jeus.security.impl.aznrep.db.RolePrincipalTable;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.util.DBConverter;
import jeus.security.util.PermissionMaker;

/**
 * Moves authorization policies between Policy objects and six JEUS tables, scoped to one domain.
 * Link tables (role permissions, resource permissions) tie sequence-numbered permission rows to
 * the domain. Detail tables hold the permission rows and their principal or role owners.
 */
public class CustomJeusDBPoliciesConverter extends DBConverter
{
    private String domainName;

    private ResourcePermissionsTable resourcePermissionsTable = null;
    private ResourcePermissionTable resourcePermissionTable = null;
    private ResourceRoleTable resourceRoleTable = null;

    private RolePermissionsTable rolePermissionsTable = null;
    private RolePermissionTable rolePermissionTable = null;
    private RolePrincipalTable rolePrincipalTable = null;
    
    private String customPolicyClassName = null;

    private static final String ROLE_ID_BY_NAME_QUERY = "select p.rolepermissionid from jeus_role_permission p, jeus_role_permissions d"
            + " where p.role = ? and d.rolepermissionid = p.rolepermissionid and d.domain = ?";
    private static final String RESOURCE_ID_BY_NAME_QUERY = "select p.resourcepermissionid from jeus_resource_permission p, jeus_resource_permissions d"
            + " where p.res = ? and d.resourcepermissionid = p.resourcepermissionid and d.domain = ? and d.contextid = ?";


    /**
     * create() runs here, so the tables and seed rows exist before any load or save. A connection
     * or DDL failure surfaces as an exception from the constructor.
     */
    public CustomJeusDBPoliciesConverter(String domainName, String vendor, String driver, String url, String username, String password, String customPolicyClassName)
            throws Exception
    {
        super(driver, url, username, password);
        this.domainName = domainName;
        this.vendor = vendor;
        this.customPolicyClassName = customPolicyClassName;
        create();
    }

    /**
     * Loads the whole domain into one Policy and returns it as a one-element array. Resource
     * permissions are grouped under each link row's own context id.
     */
    @Override
    protected Object fromDBTable()
            throws Exception
    {
        super.connect();

        Vector<Policy> v = new Vector<Policy>();

        // The policy class is chosen by the configured name, so loaded data goes into whatever
        // Policy implementation the factory returns.
        Policy dpc = PolicyFactory.getPolicyFactory(customPolicyClassName);
        if (dpc instanceof JeusDBPolicyImpl)
            ((JeusDBPolicyImpl) dpc).setConv(this);

        // Load role-permission mapping
        ResultSet rolePermissionsResultSet = executeSelectQuery(rolePermissionsTable.getSelectQuery(), new String[]{domainName});
        while (rolePermissionsResultSet.next())
        {
            // Each domain link row supplies one rolepermissionid. The rows under that id become
            // one PermissionMap added to the role policy.
            ResultSet rolePermissionResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(), new String[]{rolePermissionsTable.getObject(rolePermissionsResultSet).getRolePermissionId()});
            dpc.getRolePolicy().add(loadRolePermissions(rolePermissionResultSet));
            rolePermissionResultSet.close();
        }
        rolePermissionsResultSet.close();

        // Load resource-permission mapping
        ResultSet resourcePermissionsResultSet = executeSelectQuery(resourcePermissionsTable.getSelectQuery(), new String[]{domainName});
        while (resourcePermissionsResultSet.next())
        {
            ResourcePermissionsTable resourcePermissions = resourcePermissionsTable.getObject(resourcePermissionsResultSet);
            ResultSet resourcePermissionResultSet = executeSelectQuery(resourcePermissionTable.getSelectQuery(),
                    new String[]{resourcePermissions.getResourcePermissionId()});
            // Each resource-permission row becomes its own PermissionMap, added to the policy of
            // the context recorded in the link row.
            while (resourcePermissionResultSet.next())
                dpc.getResourcePolicy(resourcePermissions.getContextId(), true).add(loadResourcePermissions(resourcePermissionResultSet));
            resourcePermissionResultSet.close();
        }
        resourcePermissionsResultSet.close();

        v.add(dpc);

        return v.toArray(new Policy[0]);
    }

    /**
     * Load role-permission mapping and resource-permission mapping that satisfy contextId
     * from JEUS repository and make a Policy object
     *
     * @param contextId JACC ContextId
     * @return Policy that is created from JEUS repository
     * @throws Exception When failed in loading
     */
    @Override
    protected Object fromDBTable(String contextId)
            throws Exception
    {
        // Role mappings are loaded for the whole domain regardless of contextId. Only resource
        // permissions are narrowed to the given context, and all are filed under contextId.
        super.connect();

        Policy dpc = PolicyFactory.getPolicyFactory(customPolicyClassName);
        if (dpc instanceof JeusDBPolicyImpl)
            ((JeusDBPolicyImpl) dpc).setConv(this);

        // Load role-permission mapping
        ResultSet rolePermissionsResultSet = executeSelectQuery(rolePermissionsTable.getSelectQuery(), new String[]{domainName});
        while (rolePermissionsResultSet.next())
        {
            ResultSet rolePermissionResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(), new String[]{rolePermissionsTable.getObject(rolePermissionsResultSet).getRolePermissionId()});
            dpc.getRolePolicy().add(loadRolePermissions(rolePermissionResultSet));
            rolePermissionResultSet.close();
        }
        rolePermissionsResultSet.close();

        // Load resource-permission mapping
        ResultSet resourcePermissionsResultSet = executeSelectQuery(resourcePermissionsTable.getSelectQuery() + " and contextid = ?", new String[]{domainName, contextId});
        while (resourcePermissionsResultSet.next())
        {
            ResourcePermissionsTable resourcePermissions = resourcePermissionsTable.getObject(resourcePermissionsResultSet);
            ResultSet resourcePermissionResultSet = executeSelectQuery(resourcePermissionTable.getSelectQuery(),
                    new String[]{resourcePermissions.getResourcePermissionId()});
            while (resourcePermissionResultSet.next())
                dpc.getResourcePolicy(contextId, true).add(loadResourcePermissions(resourcePermissionResultSet));
            resourcePermissionResultSet.close();
        }
        resourcePermissionsResultSet.close();

        return dpc;
    }

    /**
     * Load Role-Permission mapping from JEUS repository
     *
     * @return PermissionMap that is created from JEUS repository
     * @throws Exception When failed in loading
     */
    public PermissionMap getRolePolicy()
            throws Exception
    {
        super.connect();
        PermissionMap principalRolePolicy = new PermissionMap();

        // Load role-permission mapping
        ResultSet rolePermissionsResultSet = executeSelectQuery(rolePermissionsTable.getSelectQuery(), new String[]{domainName});
        while (rolePermissionsResultSet.next())
        {
            ResultSet rolePermissionResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(),
                    new String[]{rolePermissionsTable.getObject(rolePermissionsResultSet).getRolePermissionId()});
            principalRolePolicy.add(loadRolePermissions(rolePermissionResultSet));
            rolePermissionResultSet.close();
        }
        rolePermissionsResultSet.close();

        return principalRolePolicy;
    }

    /**
     * Load Role-Permission mapping from JEUS repository and create PermissionMap
     *
     * @param rolePermissionResultSet including role permission information in ResultSet
     * @return PermissionMap that is created from JEUS repository
     * @throws Exception When failed in loading role-permission mapping
     */
    private PermissionMap loadRolePermissions(ResultSet rolePermissionResultSet)
            throws Exception
    {
        PermissionMap pc = new PermissionMap();

        // Every row becomes one Permission built from class name, role name and actions. Its
        // principals are looked up by rolepermissionid within this domain.
        while (rolePermissionResultSet.next())
        {
            RolePermissionTable rolePermission = rolePermissionTable.getObject(rolePermissionResultSet);
            Permission p = PermissionMaker.makePermission(rolePermission.getClassname(), rolePermission.getRole(), rolePermission.getActions());
            boolean excluded = rolePermission.isExcluded();
            boolean unchecked = rolePermission.isUnchecked();

            Vector<Principal> principals = new Vector<Principal>();
            ResultSet rolePrincipalResultSet = executeSelectQuery(rolePrincipalTable.getSelectQuery(), new String[]{domainName, rolePermission.getRolePermissionId()});
            while (rolePrincipalResultSet.next())
            {
                RolePrincipalTable rolePrincipal = rolePrincipalTable.getObject(rolePrincipalResultSet);
                principals.add(new PrincipalImpl(rolePrincipal.getUsername()));
            }
            rolePrincipalResultSet.close();
            // A permission with no principal rows is still added, with an empty owner array.
            Object princes[] = principals.toArray();
            pc.addPermission(p, princes, excluded, unchecked);
        }
        return pc;
    }

    /**
     * Load Resource-Permission mapping from JEUS repository and create PermissionMap
     *
     * @param resourcePermissionsResultSet including resource permission information in ResultSet
     * @return PermissionMap that is created from JEUS repository
     * @throws Exception When failed in loading resource-permission mapping
     */
    private PermissionMap loadResourcePermissions(ResultSet resourcePermissionsResultSet)
            throws Exception
    {
        PermissionMap pc = new PermissionMap();

        // Reads only the current row; the caller has already advanced the result set.
        ResourcePermissionTable rp = resourcePermissionTable.getObject(resourcePermissionsResultSet);
        Permission p = PermissionMaker.makePermission(rp.getClassname(), rp.getResource(), rp.getActions());
        boolean excluded = rp.isExcluded();
        boolean unchecked = rp.isUnchecked();

        Vector<Role> roles = new Vector<Role>();
        ResultSet resourceRoleResultSet = executeSelectQuery(resourceRoleTable.getSelectQuery(), new String[]{domainName, rp.getResourcePermissionId()});
        while (resourceRoleResultSet.next())
        {
            ResourceRoleTable resourceRole = resourceRoleTable.getObject(resourceRoleResultSet);

            // Each resource-role row points at a role-permission id, and every row under that id
            // adds a RoleImpl. A role name stored under several ids therefore appears once per id.
            ResultSet roleResultSet = executeSelectQuery(rolePermissionTable.getSelectQuery(), new String[]{resourceRole.getRolePermissionId()});
            while (roleResultSet.next())
                roles.add(new RoleImpl(roleResultSet.getString("role")));
            roleResultSet.close();
        }
        resourceRoleResultSet.close();
        Object rls[] = roles.toArray();
        pc.addPermission(p, rls, excluded, unchecked);

        return pc;
    }

    /**
     * Save role-permission information and resource-permission information to
     * JEUS repository
     *
     * @param object Policy array that contains JEUS role-permission information and
     *               JEUS resource-permission information.
     * @throws Exception When failed in saving policy information
     */
    @Override
    protected void toDBTable(Object object)
            throws Exception
    {
        // Statements are collected and handed to executeUpdate (savePolicy runs the role statements
        // before it collects the resource ones); then the connection is closed.
        super.connect();
        Vector<String[]> querys = new Vector<String[]>();

        Policy[] dpcs = (Policy[]) object;

        for (int i = 0; i < dpcs.length; i++)
            savePolicy(dpcs[i], querys);

        executeUpdate(querys);

        super.close();
    }

    /**
     * Save role-permission information and resource-permission information to
     * JEUS repository
     *
     * @param ap     Policy object
     * @param querys list that collects the generated queries
     * @throws Exception When failed in saving policy information
     */
    private void savePolicy(Policy ap, Vector<String[]> querys)
            throws Exception
    {
        // Save Role-Permission mapping
        ResultSet seqNoResultSet = executeSelectQuery(seqNoTable.getSelectQuery(), new String[]{"jeus_role_permission"});
        seqNoResultSet.next();
        int currentSeqno = Integer.parseInt(seqNoResultSet.getString("currentseqno"));
        seqNoResultSet.close();
        // New ids start one past the stored counter: a stored "5" gives the first new row id 6.
        currentSeqno++;

        PermissionMap prPC = ap.getRolePolicy();
        currentSeqno = saveRolePermission(currentSeqno, prPC, querys);

        querys.add(seqNoTable.execUpdateQuery(Integer.toString(currentSeqno - 1), "jeus_role_permission"));
        // The role rows are written before the resource-to-role mappings look their ids up.
        executeUpdate(querys);
        querys.clear();

        // Save Resource-Permission mapping
        seqNoResultSet = executeSelectQuery(seqNoTable.getSelectQuery(), new String[]{"jeus_resource_permission"});
        seqNoResultSet.next();
        currentSeqno = Integer.parseInt(seqNoResultSet.getString("currentseqno"));
        currentSeqno++;
        seqNoResultSet.close();

        for (String contextId : ap.getResourcePolicyIds())
        {
            PermissionMap pm = ap.getResourcePolicy(contextId);
            if (pm == null)
                continue;

            currentSeqno = saveResourcePermission(currentSeqno, pm, contextId, querys);
        }
        querys.add(seqNoTable.execUpdateQuery(Integer.toString(currentSeqno - 1), "jeus_resource_permission"));
    }

    /**
     * Save Role-Permission Mapping to JEUS repository
     *
     * @param currentIdx Sequence number
     * @param pc         PermissionMap that will be stored in JEUS repository
     * @param querys     list that collects the generated queries
     * @return the next free sequence number
     * @throws Exception When failed in saving role-permission information
     */
    private int saveRolePermission(int currentIdx, PermissionMap pc, Vector<String[]> querys)
            throws Exception
    {
        // get role-permission mapping
        for (Permission p : pc.getAllPermissions())
        {
            // These setters fill the shared rolePermissionTable object. Its select, insert and
            // update queries read those fields.
            rolePermissionTable.setRole(p.getName());
            rolePermissionTable.setClassname(p.getClass().getName());
            rolePermissionTable.setActions(p.getActions());
            rolePermissionTable.setExcluded(pc.getExcludedPermissions().contains(p));
            rolePermissionTable.setUnchecked(pc.getUncheckedPermissions().contains(p));

            // Existing rows for this role name in this domain decide between creating a new id and
            // updating each matching id.
            ResultSet roleIdResultSet = executeSelectQuery(ROLE_ID_BY_NAME_QUERY, new String[]{p.getName(), domainName});
            String rolePermissionId = null;

            // jeus_role_permission
            if (!roleIdResultSet.next())
            {
                rolePermissionTable.setRolePermissionId(Integer.toString(currentIdx));
                querys.add(rolePermissionTable.execInsertQuery());
                rolePermissionsTable.setDomain(domainName);
                rolePermissionsTable.setRolePermissionId(Integer.toString(currentIdx));
                // jeus_role_permissions
                querys.add(rolePermissionsTable.execInsertQuery());
                // The new id serves the permission row, the domain link row and the principal
                // rows. currentIdx then moves on so the next new role gets the following number.
                rolePermissionId = Integer.toString(currentIdx);

                setRolePrincipalMapping(rolePermissionId, pc, p, querys);

                currentIdx++;
            } else
            {
                // Every existing id for the role name is updated and gets its principal mappings
                // written again.
                do
                {
                    rolePermissionId = roleIdResultSet.getString("rolepermissionid");
                    rolePermissionTable.setRolePermissionId(rolePermissionId);
                    querys.add(rolePermissionTable.execUpdateQuery());

                    setRolePrincipalMapping(rolePermissionId, pc, p, querys);
                } while (roleIdResultSet.next());
            }

            roleIdResultSet.close();
        }
        return currentIdx;
    }

    /**
     * Save Role-Principal Mapping to JEUS repository
     *
     * @param rolePermissionId Sequence number
     * @param pc               PermissionMap that will be stored in JEUS repository
     * @param p                Permission object
     * @param querys           list that collects the generated queries
     */
    private void setRolePrincipalMapping(String rolePermissionId, PermissionMap pc, Permission p, Vector<String[]> querys)
            throws SQLException
    {
        // The stored principals of this id in this domain give way to the ones written here.
        executeUpdate(rolePrincipalTable.getDeleteQuery(), new String[]{domainName, rolePermissionId});

        // Only owners returned as checked are written. Each must be a Principal, or the cast
        // throws ClassCastException.
        for (Object owner : pc.getCheckedPermissionOwners(p))
        {
            Principal prince = (Principal) owner;
            rolePrincipalTable.setDomain(domainName);
            rolePrincipalTable.setRolePermissionId(rolePermissionId);
            rolePrincipalTable.setUsername(prince.getName());
            querys.add(rolePrincipalTable.execInsertQuery());
        }

    }

    /**
     * Save Resource-Role Mapping to JEUS repository
     *
     * @param resourcePermissionId Sequence number
     * @param pc                   PermissionMap that will be stored in JEUS repository
     * @param p                    Permission object
     * @param querys               list that collects the generated queries
     * @throws SQLException When failed in looking up role information
     */
    private void setResourceRoleMapping(String resourcePermissionId, PermissionMap pc, Permission p, Vector<String[]> querys)
            throws SQLException
    {
        // The stored roles of this id in this domain give way to the ones written here.
        executeUpdate(resourceRoleTable.getDeleteQuery(), new String[]{domainName, resourcePermissionId});

        for (Object owner : pc.getCheckedPermissionOwners(p))
        {
            // The role is resolved by name to every matching rolepermissionid in this domain. A
            // role with no stored row produces no mapping.
            Role role = (Role) owner;
            ResultSet roleIdResultSet = executeSelectQuery(ROLE_ID_BY_NAME_QUERY, new String[]{role.getName(), domainName});
            while (roleIdResultSet.next())
            {
                resourceRoleTable.setDomain(domainName);
                resourceRoleTable.setResourcePermissionId(resourcePermissionId);
                resourceRoleTable.setRolePermissionId(roleIdResultSet.getString("rolepermissionid"));
                querys.add(resourceRoleTable.execInsertQuery());
            }
            roleIdResultSet.close();
        }
    }

    /**
     * Save Resource-Permission Mapping to JEUS repository
     *
     * @param currentIdx      Sequence number
     * @param pc              PermissionMap that will be stored in JEUS repository
     * @param securityContext JACC ContextId
     * @param querys          list that collects the generated queries
     * @return the next free sequence number
     * @throws Exception When failed in saving resource-permission information
     */
    private int saveResourcePermission(int currentIdx, PermissionMap pc, String securityContext, Vector<String[]> querys)
            throws Exception
    {
        // get resource-permission mapping
        for (Permission p : pc.getAllPermissions())
        {
            // The id is set before the lookup. On the update path it is replaced by each id found.
            resourcePermissionTable.setResourcePermissionId(Integer.toString(currentIdx));
            resourcePermissionTable.setResource(p.getName());
            resourcePermissionTable.setClassname(p.getClass().getName());
            resourcePermissionTable.setActions(p.getActions());
            resourcePermissionTable.setExcluded(pc.getExcludedPermissions().contains(p));
            resourcePermissionTable.setUnchecked(pc.getUncheckedPermissions().contains(p));

            ResultSet resourceIdResultSet = executeSelectQuery(RESOURCE_ID_BY_NAME_QUERY, new String[]{p.getName(), domainName, securityContext});
            String resourcePermissionId = null;

            if (!resourceIdResultSet.next())
            {
                querys.add(resourcePermissionTable.execInsertQuery());
                resourcePermissionsTable.setDomain(domainName);

                resourcePermissionsTable.setContextId(securityContext);
                resourcePermissionsTable.setResourcePermissionId(Integer.toString(currentIdx));
                querys.add(resourcePermissionsTable.execInsertQuery());
                resourcePermissionId = Integer.toString(currentIdx);

                setResourceRoleMapping(resourcePermissionId, pc, p, querys);
                currentIdx++;
            } else
            {
                do
                {
                    resourcePermissionId = resourceIdResultSet.getString("resourcepermissionid");
                    resourcePermissionTable.setResourcePermissionId(resourcePermissionId);
                    querys.add(resourcePermissionTable.execUpdateQuery());

                    setResourceRoleMapping(resourcePermissionId, pc, p, querys);
                } while (resourceIdResultSet.next());
            }
            resourceIdResultSet.close();
        }
        return currentIdx;
    }
    
    /**
     * Creates jeus database tables
     *
     * @throws Exception When failed in creating jeus database tables
     */
    @Override
    public void create() throws Exception
    {
        rolePermissionsTable = new RolePermissionsTable(vendor, domainName);
        rolePermissionTable = new RolePermissionTable(vendor);
        rolePrincipalTable = new RolePrincipalTable(vendor, domainName);

        resourcePermissionsTable = new ResourcePermissionsTable(vendor, domainName);
        resourcePermissionTable = new ResourcePermissionTable(vendor);
        resourceRoleTable = new ResourceRoleTable(vendor, domainName);
        seqNoTable = new SequenceNumTable(vendor);

        if (!super.checkExist(rolePermissionsTable.getCheckquery(), domainName))
        {
            // The counter table comes first, because its seeded rows are what savePolicy reads
            // before numbering new permissions.
            createSeqNoTable();

            List<String> createSqlList = new ArrayList<String>();
            createSqlList.add(rolePermissionsTable.getCreateQuery());
            createSqlList.add(rolePermissionTable.getCreateQuery());
            createSqlList.add(rolePrincipalTable.getCreateQuery());

            createSqlList.add(resourcePermissionsTable.getCreateQuery());
            createSqlList.add(resourcePermissionTable.getCreateQuery());
            createSqlList.add(resourceRoleTable.getCreateQuery());

            List<String> initDataSqlList = new ArrayList<String>();
            initDataSqlList.addAll(rolePermissionsTable.getInitQuery());
            initDataSqlList.addAll(rolePermissionTable.getInitQuery());
            initDataSqlList.addAll(rolePrincipalTable.getInitQuery());

            initDataSqlList.addAll(resourcePermissionsTable.getInitQuery());
            initDataSqlList.addAll(resourcePermissionTable.getInitQuery());
            initDataSqlList.addAll(resourceRoleTable.getInitQuery());

            List<String> dropSqlList = new ArrayList<String>();
            dropSqlList.add(rolePermissionsTable.getDropQuery());
            dropSqlList.add(rolePermissionTable.getDropQuery());
            dropSqlList.add(rolePrincipalTable.getDropQuery());

            dropSqlList.add(resourcePermissionsTable.getDropQuery());
            dropSqlList.add(resourcePermissionTable.getDropQuery());
            dropSqlList.add(resourceRoleTable.getDropQuery());
            
            String[] dropSqls = new String[dropSqlList.size()];
            dropSqlList.toArray(dropSqls);
            String[] createSqls = new String[createSqlList.size()];
            createSqlList.toArray(createSqls);
            String[] initDataSqls = new String[initDataSqlList.size()];
            initDataSqlList.toArray(initDataSqls);

            // Only create and seed statements are passed to the base class.
            super.create(createSqls, initDataSqls);
        }
    }
}
