-- SLT2content.lua: turns page content into the XML that the page parser reads (EMPLua.doSLTParser
-- calls SLT2content(content, mode)). Content without template tags is plain XML and comes back
-- unchanged. A template holds Lua between tags: <?lua statements ?> runs, <?= expression ?> writes
-- the value in place; the code sees the globals of the page scripts and mode.
function SLT2content(content, mode)
	if not content:find("<?lua", 1, true) and not content:find("<?=", 1, true) then
		return content
	end
	local code, pos = {}, 1
	while true do
		local s = content:find("<?", pos, true)
		while s and content:sub(s + 2, s + 4) ~= "lua" and content:sub(s + 2, s + 2) ~= "=" do
			s = content:find("<?", s + 2, true)
		end
		code[#code + 1] = string.format("_o[#_o + 1] = %q", content:sub(pos, s and s - 1))
		if not s then break end
		local e = assert(content:find("?>", s, true), "SLT: <? without ?>")
		if content:sub(s + 2, s + 2) == "=" then
			code[#code + 1] = "_o[#_o + 1] = _s(" .. content:sub(s + 3, e - 1) .. ")"
		else
			code[#code + 1] = content:sub(s + 5, e - 1)
		end
		pos = e + 2
	end
	local out = {}
	local env = setmetatable({_o = out, mode = mode, _s = function(v) return v == nil and "" or tostring(v) end},
		{__index = _G})
	local fn = assert(loadstring(table.concat(code, "\n"), "=SLT"))
	setfenv(fn, env)()
	return table.concat(out)
end
