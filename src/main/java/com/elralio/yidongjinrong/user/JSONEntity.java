/*
 * Models a server response: a code and message around Data, which holds a total and a list of
 * Rows, each row a record whose coded attributes are objects of small nested types. Every class,
 * outer and nested, has the same reflection-based toString over its public fields, so printing a
 * JSONEntity cascades through Data, the rows list and every nested object. All nested classes are
 * inner, not static, so each instance keeps a hidden reference to its enclosing instance and can
 * only be created through one.
 */
package com.elralio.yidongjinrong.user;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Serializable together with every nested type, so Java serialization writes the whole tree of
 * objects.
 */
public class JSONEntity implements Serializable {
    public int code;//响应码
    public String message;//提示信息
    /**
     * If null, toString prints data=null rather than failing.
     */
    public Data data;

    /**
     * Being inner, a Data instance is serialized together with its enclosing JSONEntity.
     */
    public class Data implements Serializable {

        /**
         * Printed through the list's own toString, which for standard lists calls each Rows
         * toString and separates them with a comma and space.
         */
        public List<Rows> rows;
        /**
         * An int, so it reads 0 until a value is set.
         */
        public int total;

        /**
         * Most attributes point to small inner types sharing the same nine fields; Area has a
         * different set.
         */
        public class Rows implements Serializable {
            public String id;
            public String demandCode;
            public String meid; // 手机唯一标识码
            public String name; // 需求方名称
            public String userName;//姓名
            public String sex;//性别
            public String areaCode; // 区域编码
            public Area area;
            public Age age;//年龄
            public String incomeOfMonth;//月收入
            public Duty duty;//职务
            public String hasLocalSecurity;//	有社保
            public String hasLocalAnmelden;//	有本地户籍
            public String hasLocalFund;//有公积金
            public String hasHouse;//有房
            public Education education;//教育程度
            public String remarks; // 备注
            public String status; // 状态
            public JobTerm jobTerm;
            public IncomeOfYear incomeOfYear;
            public String user;
            public Identity identity;
            public String currentDemand;//当前需求
            public String hasCar;//有车辆
            public String hasMarriage;//有婚姻
            public LoanLimit loanLimit;//借贷额度
            /**
             * This and the other int fields below read 0 when unset, which prints the same as a
             * real 0.
             */
            public int netincomeOfYear;//年纯利
            public UnitProperty unitProperty;//单位性质
            public String hasLocationRegister;//有工作户籍
            public GuaranteeCondition guaranteeCondition;
            public String goodProject;//拥有良好项目的情况
            public String requireMoney;//需求金额

            public Purpose purpose;
            public String releaseTime;
            public String batchCode;
            public Industry industry;//所属行业
            public int staffOfNumber;//公司员工数量
            public int companyTerm;//公司经营年限
            public int turnoverOfYear;//公司营业额度
            /**
             * A Boolean wrapper rather than boolean, so it can stay null and prints as null.
             */
            public Boolean isNewRecord;//判断是否新记录
            public int processStatus;//客户当前状态(是否处理过此客户)


            /**
             * Walks getClass().getFields(), which returns every public field, inherited ones
             * included, in no guaranteed order, appending name=value then a newline and a comma
             * for each; nested objects print through their own toString, and a field whose read
             * throws is left out without notice. The hidden reference to the enclosing Data is not
             * public, so it never prints and the output cannot loop back to the parent.
             */
            @Override
            public String toString() {
                String params = "";
                Field[] fields = getClass().getFields();
                for (Field f : getClass().getFields()) {
                    try {
                        // Concatenation turns a null field into the text null instead of throwing.
                        params += f.getName() + "=" + f.get(this) + "\n,";
                    } catch (Exception e) {
                    }
                }
                // Only the trailing comma is cut, so the last entry keeps its newline, and the
                // empty-field guard avoids substring(0, -1), which would throw; a class Foo with
                // fields id=7 and sex=M would print Foo[id=7\n,sex=M\n].
                return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

            }

            /**
             * Nine-field coded type: String id, parentId, label, value, type, description, sort
             * and remarks, plus a Boolean isNewRecord.
             */
            public class UnitProperty implements Serializable {

                public String id;
                public String parentId;
                public String label;
                public String value;
                public String type;
                public String description;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Same walk as Rows.toString; unset fields print as null, so all nine entries
                 * appear.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }

            /**
             * Same nine-field shape as UnitProperty, so both print alike apart from the class
             * name.
             */
            public class JobTerm implements Serializable {

                public String id;
                public String parentId;
                public String label;
                public String value;
                public String type;
                public String description;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Printed inline inside the Rows output, so its own newlines appear within that
                 * row's text.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }
            }

            /**
             * Same nine fields again; sort is a String here, unlike Area, where it is an int.
             */
            public class IncomeOfYear implements Serializable {

                public String id;
                public String parentId;
                public String label;
                public String value;
                public String type;
                public String description;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Reached from Rows.toString through string concatenation, which calls this method
                 * on a non-null value.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }
            }

            /**
             * Same nine-field shape; values are kept as strings, so no numeric parsing happens in
             * this class.
             */
            public class Age implements Serializable {

                public String id;
                public String parentId;
                public String label;
                public String value;
                public String type;
                public String description;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * With only id=3 set, every other entry prints null: Age[id=3\n,parentId=null\n,
                 * ... ,isNewRecord=null\n], in the order getFields returns.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Differs from the other coded types: it has parentIds, name and code, and sort is an
             * int that prints 0 when unset rather than null.
             */
            public class Area implements Serializable {

                public String id;
                public String parentId;
                public String parentIds;
                public String name;
                public int sort;
                public String code;
                public String type;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Nine entries as well, but the int sort never prints null.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }

            /**
             * Same nine fields, declared with label after type; declaration order does not fix
             * print order.
             */
            public class Industry implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * The length check uses the first getFields result while the loop calls it again;
                 * both list the same public fields.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Same nine-field shape and field order as Industry, so the two differ only in class
             * name when printed.
             */
            public class LoanLimit implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * A field read that throws is skipped by the empty catch, so the string can have
                 * fewer entries than there are fields.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Nine-field coded type like Industry and LoanLimit.
             */
            public class Education implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * The result starts with the simple name Education and the opening bracket even
                 * when there are no fields.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Same nine-field shape as the types above.
             */
            public class Duty implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Each entry ends with a newline and comma, so the printed value spans one line
                 * per field.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Another nine-field coded type, printed the same way.
             */
            public class GuaranteeCondition implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * getClass() is the runtime class, so a subclass would print its own simple name
                 * and its added public fields.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Nine-field coded type with the same layout as Purpose below.
             */
            public class Identity implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Example: label=A, value=1 and the rest unset yield nine entries, two of them
                 * label=A and value=1, the others null.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


            /**
             * Last of the nine-field coded types referenced by Rows.
             */
            public class Purpose implements Serializable {

                public String id;
                public String parentId;
                public String description;
                public String value;
                public String type;
                public String label;
                public String sort;
                public String remarks;
                public Boolean isNewRecord;


                /**
                 * Concatenation with += builds a new String per entry, which stays small for nine
                 * fields.
                 */
                @Override
                public String toString() {
                    String params = "";
                    Field[] fields = getClass().getFields();
                    for (Field f : getClass().getFields()) {
                        try {
                            params += f.getName() + "=" + f.get(this) + "\n,";
                        } catch (Exception e) {
                        }
                    }
                    return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

                }

            }


        }


        /**
         * Prints rows and total, with rows nested inside; e.g. two rows and total=2 give
         * Data[rows=[Rows[...\n], Rows[...\n]]\n,total=2\n].
         */
        @Override
        public String toString() {
            String params = "";
            Field[] fields = getClass().getFields();
            for (Field f : getClass().getFields()) {
                try {
                    params += f.getName() + "=" + f.get(this) + "\n,";
                } catch (Exception e) {
                }
            }
            return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

        }


    }


    /**
     * Top of the cascade: code=200, message=ok and no data print
     * JSONEntity[code=200\n,message=ok\n,data=null\n], in the order getFields returns.
     */
    @Override
    public String toString() {
        String params = "";
        Field[] fields = getClass().getFields();
        for (Field f : getClass().getFields()) {
            try {
                params += f.getName() + "=" + f.get(this) + "\n,";
            } catch (Exception e) {
            }
        }
        return getClass().getSimpleName() + "[" + (fields.length == 0 ? params : params.substring(0, params.length() - 1)) + "]";

    }


}
