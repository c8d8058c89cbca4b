#namespace("person")
#sql("byId")
select * from person where id = #para(0)
#end
#sql("byAge")
select * from person where age >= #para(age) order by id
#end
#end
