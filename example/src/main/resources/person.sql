#namespace("person")
#sql("sorted")
select * from person order by #field(sort)
#end
#end
